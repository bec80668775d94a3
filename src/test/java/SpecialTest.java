/*
 * JUnit tests that drive the game through the Play helpers and the shared GameScreen, covering the
 * special attacks, crate food, birds, attack options and music. Each test calls Play.start,
 * directly or through special, then places actors, presses keys and ticks the game until a
 * condition holds before checking health, actions, effects and static flags. special and finish
 * hold the common special-attack sequence: wait out the hurt state, check the time limit is 120
 * while the special runs, then check it returns to the default.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpecialTest {
    static GameScreen screen;

    /**
     * Runs once for the class, so every test shares one screen.
     */
    @BeforeClass
    public static void device() throws Exception {
        screen = Play.screen();
    }

    /** Presses game A and runs the special until its pattern reaches the given action. */
    static Actor special(int pattern, int untilAction) {
        Play.start(pattern);
        Actor player = GameScreen.player;
        player.setDirection(4);
        // Putting the player in state 8 first makes the key press arrive while hurt, so the press
        // must be kept until that state ends rather than dropped.
        player.changeState((byte) 8);
        screen.keyPressed(GameCanvas.KEY_NUM1);
        while (player.actionType == 8) {
            Play.tick(1);
        }
        // One tick after the hurt state ends lets the queued press start action 13.
        Play.tick(1);
        assertEquals("a press while hurt waits", 13, player.actionType);
        assertEquals(120, Actor.timeLimit);
        // Stops when the pattern reaches the given step, so callers place their enemies at that
        // moment.
        while (player.lastAction != untilAction) {
            Play.tick(1);
        }
        return player;
    }

    static void finish(Actor player) {
        while (player.actionType == 13) {
            Play.tick(1);
        }
        assertEquals(Actor.DEFAULT_TIME_LIMIT, Actor.timeLimit);
    }

    @Test
    public void lightBeamsCrossTheScreenAndHurt() {
        Actor player = special(1, 5);
        Actor thug = Play.freeze(Play.place(1, 1, 40, 60));
        Play.tick(1);
        assertNotNull(Play.effect(1, player));
        finish(player);
        // The thug starts at 40 health and the beams take 19 in all, leaving 21.
        assertEquals(40 - 19, thug.health);
        assertEquals("the last step knocks flying", 10, thug.actionType);
    }

    @Test
    public void phantomsChargeAheadAndHurt() {
        Actor player = special(2, 5);
        Actor thug = Play.freeze(Play.place(1, 1, 60, 0));
        Play.tick(1);
        assertNotNull(Play.effect(2, player));
        // Stops at the first hit or when the special ends, so the check below sees one hit of 29,
        // from 40 down to 11.
        while (thug.health == 40 && player.actionType == 13) {
            Play.tick(1);
        }
        assertEquals(40 - 29, thug.health);
    }

    @Test
    public void thunderBurstHurtsEveryEnemyOnScreenAndTheFallenFlyOff() {
        Actor player = special(3, 6);
        Actor near = Play.freeze(Play.place(1, 1, 80, 60));
        Actor boss = Play.freeze(Play.place(41, 2, -10, -60));
        Actor far = Play.freeze(Play.place(1, 3, 300, 0));
        while (near.actionType != 12) {
            Play.tick(1);
        }
        assertEquals(13, near.stateFlag);
        assertNotNull("the ring", Play.effect(0, player));
        finish(player);
        // The boss starts at 200 and takes two hits of 26, ending at 148.
        assertEquals(200 - 2 * 26, boss.health);
        // The enemy at x 300 is beyond the burst's reach and keeps all 40 health.
        assertEquals(40, far.health);
        // Either the fallen enemy has risen more than 100 pixels, or slot 1 has already been
        // cleared.
        assertTrue("flies off upward", near.airOffset < -100 || GameScreen.units[1] == null);
    }

    @Test
    public void brokenCrateDropsFoodThatHealsOnce() {
        Play.start(1);
        Actor player = GameScreen.player;
        player.setDirection(4);
        player.health = 50;
        Actor crate = Play.place(5, 1, 20, 0);
        screen.keyPressed(GameCanvas.KEY_NUM5);
        // The crate's slot empties once the key 5 attack breaks it.
        while (GameScreen.units[1] != null) {
            Play.tick(1);
        }
        assertEquals(1, crate.idleTicks);
        EnemyGroup food = Play.effect(1, crate);
        assertNotNull(Play.effect(0, crate));
        LayoutParams piece = food.pieces[0];
        while (food.fresh) {
            Play.tick(1);
        }
        assertTrue("stops at the crate's foot", piece.height <= crate.posY + crate.frameOffsetY + crate.frameHeight);
        assertEquals(0, piece.marginTop);
        // A piece's width and height fields hold its x and y, so this puts the player on the food.
        player.posX = piece.width;
        player.posY = piece.height - 20;
        Play.tick(1);
        // Eating heals 10, from 50 to 60, and the five further ticks below show it happens only
        // once.
        assertEquals(60, player.health);
        Play.tick(5);
        assertEquals(60, player.health);
        assertTrue(food.finished);
        assertNull(Play.effect(1, crate));
    }

    @Test
    public void birdsCrossTheLevelAndGo() {
        Play.start(1);
        // Forcing nextInt to 0 for a single tick is what spawns the birds, and the seeded Random
        // then keeps later ticks repeatable.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        Play.tick(1);
        GameCanvas.random = new Random(2);
        EnemyGroup birds = Play.effect(0, null);
        int x = birds.pieces[0].width;
        Play.tick(10);
        // The birds move one pixel per tick, so ten ticks add 10.
        assertEquals(x + 10, birds.pieces[0].width);
        // Capped at 2000 ticks so the test ends even if the birds never finish.
        for (int i = 0; i < 2000 && !birds.finished; i++) {
            Play.tick(1);
        }
        assertTrue(birds.finished);
        assertTrue(birds.pieces[0].width >= GameScreen.mapPixelW - 1);
        assertFalse(GameScreen.effects.contains(birds));
    }

    @Test
    public void trailAndPhantomStrikeOptionsChangeAttackFive() {
        Play.start(1);
        // Flags 4 and 5 switch on the trail and phantom-strike options that the test name refers
        // to.
        GameScreen.eventFlags[4] = 1;
        GameScreen.eventFlags[5] = 1;
        Actor player = GameScreen.player;
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        player.changeState((byte) 5);
        Play.tick(1);
        GameScreen.eventFlags[5] = 0;
        assertNotNull(Play.effect(2, player));
        // The trail paints afterimages from the pose history: the last two poses are kept.
        Play.tick(3);
        GameScreen.eventFlags[4] = 0;
        assertEquals(player.posX, Actor.prevPosX[1]);
        assertEquals(player.curFrame, Actor.prevFrame[1]);
    }

    /** Whether the last start or stop among the recorded calls is the given one. */
    static boolean last(Vector calls, String call) {
        // For example, with the calls start, stop, start, the last start is at 2 and the last stop
        // at 1, giving true. With neither recorded, both are -1, giving false.
        String other = call.equals("start") ? "stop" : "start";
        return calls.lastIndexOf(call) > calls.lastIndexOf(other);
    }

    @Test
    public void musicPlaysDuringPlayAndStopsOnPauseAndGameOver() {
        assertNotNull("the sound device stand-in gives the game its MIDI player", GameScreen.music.player);
        Vector calls = MenuTest.record(GameScreen.music);
        Play.start(1);
        assertTrue(last(calls, "start"));
        // Hiding the screen pauses the game, and the key 5 press below resumes it.
        screen.hideNotify();
        assertTrue(last(calls, "stop"));
        screen.keyPressed(GameCanvas.KEY_NUM5);
        assertTrue(last(calls, "start"));
        GameScreen.player.health = 1;
        screen.playerHit(10, null);
        // A hit of 10 at 1 health is fatal, and waiting one full action length lets the game
        // switch to the game-over screen.
        Play.tick(GameScreen.player.actionLength);
        assertEquals(GameScreen.SCREEN_OVER, screen.screenId);
        assertTrue(last(calls, "stop"));
    }
}
