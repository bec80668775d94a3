/*
 * Launches the MIDlet, records calls on the music player and the first sound player, chooses the
 * exit entry, and checks that everything is torn down.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Device.launch();
        GameScreen screen = AppMain.screen;
        Vector music = MenuTest.record(GameScreen.music);
        Vector sound = MenuTest.record(GameScreen.sounds[0]);
        // Moving up from entry 0 wraps to the last entry, index 5.
        screen.keyPressed(GameCanvas.KEY_NUM2);
        assertEquals(5, screen.list.getSelectedIndex());
        screen.keyPressed(GameCanvas.KEY_NUM5);
        assertNull(AppMain.instance);
        assertNull(screen.loop);
        assertEquals("close", music.lastElement());
        assertEquals("close", sound.lastElement());
    }
}
