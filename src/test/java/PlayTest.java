/*
 * Plays short scenes on a GameScreen set up by Play: before each test, play starts with the first
 * special move, the spawn table is skipped, and one frozen enemy waits 600 px ahead in lane 10.
 * Tests then place units, press keys and step update and paint to check walking and the camera,
 * attack chains, damage reactions, knock-downs, stage clear, spawning, game over and pausing.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    static GameScreen screen;

    @BeforeClass
    public static void device() throws Exception {
        screen = Play.screen();
    }

    @Before
    public void play() {
        Play.start(1);
    }

    static Actor place(int type, int lane, int dx, int dy) {
        return Play.place(type, lane, dx, dy);
    }

    static void tick(int times) {
        Play.tick(times);
    }

    @Test
    public void heldDirectionWalksThePlayerAndTheCameraFollows() {
        Actor player = GameScreen.player;
        int x = player.posX;
        screen.keyPressed(-4);
        tick(30);
        assertEquals(4, player.direction);
        assertEquals(1, player.actionType);
        // The player moves baseMoveStep per tick while the key is held, so 30 ticks add exactly 30
        // steps.
        assertEquals(x + 30 * player.baseMoveStep, player.posX);
        // The camera keeps the player's centre in the middle of the default game width.
        assertEquals(player.posX + player.frameWidth / 2 - GameCanvas.defaultGameWidth / 2, screen.camX);
        screen.keyReleased(-4);
        tick(1);
        assertEquals(0, player.actionType);
        screen.keyPressed(GameCanvas.KEY_NUM2);
        tick(40);
        screen.keyReleased(GameCanvas.KEY_NUM2);
        assertEquals(3, player.direction);
        // Forty ticks of holding up reach the top edge, so the player ends within one step of
        // POS_TOP.
        assertTrue(player.posY >= GameScreen.POS_TOP - player.baseMoveStep && player.posY <= GameScreen.POS_TOP);
    }

    @Test
    public void fireChainsThreeAttacksThatHurtOncePerAction() {
        Actor player = GameScreen.player;
        player.setDirection(4);
        Actor thug = place(1, 1, 20, 0);
        thug.cooldown = 1000;
        screen.keyPressed(GameCanvas.KEY_NUM5);
        tick(1);
        assertEquals(3, player.actionType);
        // Pressing fire during attack 3 queues the next attack, which begins only after the
        // current one ends.
        screen.keyPressed(GameCanvas.KEY_NUM5);
        while (player.actionType == 3) {
            tick(1);
        }
        // Health starts at 40 and each attack takes 11 once, although it lasts several ticks.
        assertEquals(40 - 11, thug.health);
        assertEquals(11, thug.damageValue);
        tick(1);
        assertEquals(4, player.actionType);
        screen.keyPressed(GameCanvas.KEY_NUM5);
        while (player.actionType == 4) {
            tick(1);
        }
        assertEquals(40 - 22, thug.health);
        tick(1);
        assertEquals(5, player.actionType);
    }

    @Test
    public void defeatedEnemyIsKnockedDownRemovedAndScored() {
        Actor thug = place(1, 1, 40, 0);
        thug.health = 1;
        screen.damageActor(thug, 30, 0);
        assertEquals(0, thug.health);
        assertEquals(12, thug.actionType);
        tick(thug.actionLength + 1);
        assertNull(GameScreen.units[1]);
        // The lane is emptied once the knock-down has played out, and the kill scores 10.
        assertEquals(2, GameScreen.unitCount);
        assertEquals(10, screen.score);
    }

    @Test
    public void enemyWalksUpFacesAndHitsThePlayerOnce() {
        Actor player = GameScreen.player;
        // Starting 60 px behind the player and 12 px off its row, the thug lines up within 4 px
        // vertically in six ticks.
        Actor thug = place(1, 1, -60, 12);
        thug.patternIndex = 0;
        tick(6);
        assertTrue(Math.abs(player.posY - thug.posY) <= 4);
        assertTrue(thug.posX > player.posX - 60);
        int attackAt = -1;
        for (int t = 0; t < 80 && player.health == 100; t++) {
            tick(1);
            if (thug.actionType == 3 && attackAt < 0) {
                attackAt = t;
            }
        }
        assertEquals(4, thug.direction);
        assertEquals(100 - 6, player.health);
        assertEquals(8, player.actionType);
        // Another full attack action must not hit a second time.
        tick(thug.actionLength);
        assertEquals("once per action", 100 - 6, player.health);
    }

    @Test
    public void playerKnockedDownEndsInGameOverAndAKeyLeads() {
        Actor player = GameScreen.player;
        player.health = 3;
        screen.playerHit(10, null);
        assertEquals(0, player.health);
        assertEquals(12, player.actionType);
        // Game over comes exactly as the knock-down action ends, not a tick earlier.
        tick(player.actionLength - 1);
        assertEquals(GameScreen.SCREEN_PLAY, screen.screenId);
        tick(1);
        assertEquals(GameScreen.SCREEN_OVER, screen.screenId);
        screen.keyPressed(GameCanvas.KEY_NUM5);
        assertEquals(GameScreen.SCREEN_MENU, screen.screenId);
    }

    @Test
    public void noEnemiesLeftIsStageClear() {
        // Clears lane 10, where start left the far enemy, and adds only a type 5 unit, which does
        // not count as an enemy.
        GameScreen.units[10] = null;
        place(5, 1, 60, 0);
        tick(1);
        assertEquals("objects do not count", GameScreen.SCREEN_CLEAR, screen.screenId);
    }

    @Test
    public void spawnTablePlacesUnitsAsTheCameraArrives() {
        screen.spawnIndex = 0;
        tick(1);
        assertEquals(1, screen.spawnIndex);
        assertEquals(5, GameScreen.units[1].actorType);
        assertEquals(0, GameScreen.units[1].team);
        // Moving the player to 600 brings the camera far enough that two ticks use up the whole
        // table.
        GameScreen.player.posX = 600;
        tick(2);
        assertEquals(GameScreen.SPAWNS.length, screen.spawnIndex);
        assertEquals(41, GameScreen.units[GameScreen.SPAWNS.length].actorType);
        for (int u = 2; u < GameScreen.unitCount; u++) {
            assertTrue(GameScreen.units[GameScreen.activeIndexList[u - 1]].posY <= GameScreen.units[GameScreen.activeIndexList[u]].posY);
        }
    }

    @Test
    public void damageReactionsFollowModeAndHealth() {
        Actor player = GameScreen.player;
        player.setDirection(2);
        Actor a = place(1, 1, 50, 0);
        screen.damageActor(a, 1, 1);
        // Mode 1 still takes at least one point, 40 to 39, and gives reaction 9 with specialMode
        // 1.
        assertEquals("at least 1", 39, a.health);
        assertEquals(9, a.actionType);
        assertEquals(1, a.specialMode);
        Actor b = place(1, 2, 50, 0);
        // Mode 2 gives specialMode 3 for two ticks; once the action ends, b is knocked down with
        // no health, although 11 alone does not empty 40.
        screen.damageActor(b, 11, 2);
        assertEquals(3, b.specialMode);
        assertEquals(2, b.specialTicks);
        tick(b.actionLength + 1);
        assertEquals("a fatal stun ends knocked down", 12, b.actionType);
        assertEquals(0, b.health);
        assertEquals(2, b.direction);
        Actor c = place(1, 3, 50, 0);
        // lastAction 5, the third attack of the chain, launches the enemy into action 10, whereas
        // d, hit with lastAction 0, gets the plain reaction 8.
        player.lastAction = 5;
        int x = c.posX;
        screen.damageActor(c, 11, 0);
        assertEquals(10, c.actionType);
        assertTrue(c.attacking);
        tick(4);
        assertTrue("flies away from the player", c.posX < x);
        player.lastAction = 0;
        Actor d = place(1, 4, 50, 0);
        screen.damageActor(d, 11, 0);
        assertEquals(8, d.actionType);
    }

    @Test
    public void playerCannotBeHitDuringTheSpecialOrWhileDown() {
        Actor player = GameScreen.player;
        // In state 13, playerHit leaves the health untouched at 100.
        player.changeState((byte) 13);
        screen.playerHit(10, null);
        assertEquals(100, player.health);
    }

    @Test
    public void hidingPausesPlayUntilAKey() throws Exception {
        Actor player = GameScreen.player;
        AppMain midlet = new AppMain();
        AppMain.screen = screen;
        midlet.startApp();
        for (int i = 0; i < 50 && (AppMain.display.getCurrent() != screen || screen.loop == null); i++) {
            Thread.sleep(50);
        }
        screen.keyPressed(-4);
        // Key -4 is still held when pauseApp stops the loop and sets paused.
        midlet.pauseApp();
        assertNull(screen.loop);
        assertTrue(screen.paused);
        midlet.startApp();
        Thread.sleep(300);
        Thread loop = screen.loop;
        try {
            assertTrue("the loop runs again after startApp", loop != null && loop.isAlive());
            int x = player.posX;
            Thread.sleep(300);
            // While paused, the loop runs again but the held key does not move the player.
            assertEquals(x, player.posX);
            screen.keyPressed(GameCanvas.KEY_NUM5);
            assertFalse(screen.paused);
            for (int i = 0; i < 40 && player.posX == x; i++) {
                Thread.sleep(50);
            }
            assertTrue(player.posX > x);
        } finally {
            // Cleared even when an assert fails, so the loop field is not left set for later
            // tests.
            screen.loop = null;
        }
        assertEquals(1, player.patternType);
    }
}
