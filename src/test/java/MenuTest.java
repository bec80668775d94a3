/*
 * Drives a GameScreen's menus with key presses on the initialised headless device, without
 * launching the MIDlet, and checks the screen each main menu entry opens. Every test starts from
 * the main menu, and record lets a test see the calls a SoundPlayer makes on its player.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    /**
     * Shared by every test; backToMenu returns it to the main menu before each one, but these
     * tests never reset static state such as GameScreen.eventFlags.
     */
    static GameScreen screen;

    @BeforeClass
    public static void device() throws Exception {
        Device.init();
        screen = new GameScreen();
    }

    @Before
    public void backToMenu() {
        screen.showMenu();
        assertEquals(GameScreen.SCREEN_MENU, screen.screenId);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            screen.keyPressed(key);
        }
    }

    /** Moves down to a main menu entry and chooses it. */
    static void open(int entry) {
        // Moves down entry times from the top, so it relies on showMenu leaving the selection on
        // entry 0.
        press(GameCanvas.KEY_NUM8, entry);
        press(GameCanvas.KEY_NUM5, 1);
    }

    @Test
    public void optionsToggleTheirFlagsAndText() {
        open(1);
        assertEquals(GameScreen.SCREEN_OPTIONS, screen.screenId);
        assertEquals("Easy: Off", screen.list.items[1]);
        press(GameCanvas.KEY_NUM8, 1);
        // Key -6 flips the shown text without touching eventFlags[1]; the following KEY_NUM5 sets
        // the flag to 1.
        press(-6, 1);
        assertEquals("Easy: On", screen.list.items[1]);
        assertEquals(0, GameScreen.eventFlags[1]);
        press(GameCanvas.KEY_NUM5, 1);
        assertEquals(1, GameScreen.eventFlags[1]);
        press(GameCanvas.KEY_NUM8, 2);
        press(GameCanvas.KEY_NUM5, 1);
        assertEquals("Phantom strike: On", screen.list.items[3]);
        // The graphics starts in a large bold font, so the check below proves that paint switches
        // to GameCanvas.font itself.
        Graphics g = Image.createImage(GameCanvas.defaultGameWidth, GameCanvas.screenHeight).getGraphics();
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        screen.paint(g);
        assertSame("text is drawn in the font it is measured with", GameCanvas.font, g.getFont());
        // The row must fit the longer Off text plus the inset, so toggling never pushes text past
        // itemWidth.
        assertTrue(screen.list.textInsetX + GameCanvas.font.stringWidth("Phantom strike: Off") <= screen.list.itemWidth);
        assertEquals(1, GameScreen.eventFlags[5]);
        press(GameCanvas.KEY_NUM5, 1);
    }

    /** Puts a recording player behind a SoundPlayer; it lists the calls it gets. */
    static Vector record(SoundPlayer sound) {
        final Vector calls = new Vector();
        // Replaces the player field with a dynamic proxy of the Player interface that logs each
        // call by method name.
        sound.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    calls.addElement(method.getName());
                    // Only int-returning methods get a value, 0; every other method gets null.
                    return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                }
            });
        return calls;
    }

    @Test
    public void soundOptionSilencesAndRestoresThePlayers() {
        assertNotNull("the sound device stand-in gives the game its players", GameScreen.sounds[1].player);
        Vector calls = record(GameScreen.sounds[1]);
        open(1);
        // With the selection on row 0, KEY_NUM5 toggles Sound, and while it is off,
        // requestSound(1) must reach no player.
        press(GameCanvas.KEY_NUM5, 1);
        assertEquals("Sound: Off", screen.list.items[0]);
        GameScreen.requestSound(1);
        assertTrue(calls.isEmpty());
        press(GameCanvas.KEY_NUM5, 1);
        assertEquals("Sound: On", screen.list.items[0]);
        GameScreen.requestSound(1);
        assertEquals("start", calls.lastElement());
    }

    @Test
    public void helpShowsThePackTextWrappedAndPages() {
        open(2);
        assertEquals(GameScreen.SCREEN_HELP, screen.screenId);
        String[] lines = screen.list.items;
        assertTrue(lines.length > 9);
        assertTrue(lines[0].startsWith("Arrows"));
        assertTrue(lines[lines.length - 1].endsWith("back."));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], GameCanvas.font.stringWidth(lines[i]) <= 140);
        }
        press(GameCanvas.KEY_NUM8, 1);
        // One down key pages by nine lines rather than one, and one up key returns to the top.
        assertEquals(9, screen.list.topIndex);
        press(GameCanvas.KEY_NUM2, 1);
        assertEquals(0, screen.list.topIndex);        press(-7, 1);
        assertEquals("the back key returns", GameScreen.SCREEN_MENU, screen.screenId);
    }

    @Test
    public void aboutScrollsByItselfToTheLastPage() {
        open(3);
        assertEquals(GameScreen.SCREEN_ABOUT, screen.screenId);
        assertEquals(GameCanvas.copyright, screen.list.items[1]);
        // About scrolls by itself: seven updates move the top down one line, and enough updates
        // stop it where the last five lines show.
        for (int i = 0; i < 7; i++) {
            screen.update();
        }
        assertEquals(1, screen.list.topIndex);
        for (int i = 0; i < 100; i++) {
            screen.update();
        }
        assertEquals(screen.list.items.length - 5, screen.list.topIndex);
    }

    @Test
    public void startOffersTheSpecialMovesAsIcons() {
        open(0);
        assertEquals(GameScreen.SCREEN_SPECIAL, screen.screenId);
        assertEquals(ScrollList.STYLE_ICON, screen.list.style);
        assertEquals(3, screen.list.wrappedItems.length);
        assertTrue(screen.list.wrappedItems[0].length > 1);
        press(GameCanvas.KEY_NUM8, 1);
        press(GameCanvas.KEY_NUM5, 1);
        // One step down from the first move picks the second, which play starts with patternType
        // 2.
        assertEquals(GameScreen.SCREEN_PLAY, screen.screenId);
        assertEquals(2, GameScreen.player.patternType);
    }
}
