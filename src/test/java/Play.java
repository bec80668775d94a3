import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drives a GameScreen into play the way its keys do, and steps its loop. */
public class Play {
    static GameScreen screen;
    static Graphics canvas;

    static GameScreen screen() throws Exception {
        Device.init();
        screen = new GameScreen();
        AppMain.screen = screen;
        canvas = Image.createImage(GameCanvas.defaultGameWidth, GameCanvas.screenHeight).getGraphics();
        return screen;
    }

    /** Start and the given special move, on a level emptied of its spawns but for one far enemy. */
    static void start(int pattern) {
        GameCanvas.random = new Random(1);
        screen.showMenu();
        screen.keyPressed(GameCanvas.KEY_NUM5);
        for (int i = 1; i < pattern; i++) {
            screen.keyPressed(GameCanvas.KEY_NUM8);
        }
        screen.keyPressed(GameCanvas.KEY_NUM5);
        assertEquals(GameScreen.SCREEN_PLAY, screen.screenId);
        screen.spawnIndex = GameScreen.SPAWNS.length;
        freeze(place(1, 10, 600, 0));
    }

    static Actor place(int type, int lane, int dx, int dy) {
        Actor unit = new Actor(type, lane, false, 0);
        unit.posX = GameScreen.player.posX + dx;
        unit.posY = GameScreen.player.posY + dy;
        GameScreen.units[lane] = unit;
        GameScreen.sortLanes();
        return unit;
    }

    /** An enemy that neither walks nor attacks. */
    static Actor freeze(Actor unit) {
        unit.baseMoveStep = 0;
        unit.moveStep = 0;
        unit.cooldown = 100000;
        return unit;
    }

    /** Runs the loop's update and paint. */
    static void tick(int times) {
        for (int i = 0; i < times; i++) {
            screen.update();
            screen.paint(canvas);
        }
    }

    /** An effect of this kind and owner, or null. */
    static EnemyGroup effect(int kind, Actor owner) {
        for (int i = 0; i < GameScreen.effects.size(); i++) {
            EnemyGroup e = (EnemyGroup) GameScreen.effects.elementAt(i);
            if (e.kind == kind && e.owner == owner) {
                return e;
            }
        }
        return null;
    }
}
