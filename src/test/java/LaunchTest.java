/*
 * Launches AppMain once through the headless command and checks the main menu it shows: its items,
 * key navigation, and that choosing the fifth entry makes the device print a request to open a
 * localhost URL.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class LaunchTest {
    @BeforeClass
    public static void launch() throws Exception {
        Device.launch();
    }

    @Test
    public void headlessLaunchShowsTheMainMenu() {
        assertSame(AppMain.screen, AppMain.display.getCurrent());
        assertNotNull("the loop runs while the screen is shown", AppMain.screen.loop);
        assertArrayEquals(GameScreen.MENU, AppMain.screen.list.items);
        assertEquals(0, AppMain.screen.list.getSelectedIndex());
        // Key -2 moves the selection down and key -1 moves it back up.
        AppMain.screen.keyPressed(-2);
        assertEquals(1, AppMain.screen.list.getSelectedIndex());
        AppMain.screen.keyPressed(-1);
        assertEquals(0, AppMain.screen.list.getSelectedIndex());
    }

    @Test
    public void moreGamesAsksTheDeviceToOpenTheManifestUrl() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer while the loop below polls it.
        System.setOut(new PrintStream(seen, true));
        try {
            AppMain.screen.keyPressed(-2);
            AppMain.screen.keyPressed(-2);
            AppMain.screen.keyPressed(-2);
            AppMain.screen.keyPressed(-2);
            // Four downs from entry 0 select entry 4, and key -6 chooses it.
            AppMain.screen.keyPressed(-6);
            for (int i = 0; i < 30 && seen.toString().indexOf("http://localhost/") < 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
            // Runs even when the wait fails, so later tests find stdout and the main menu
            // restored.
            AppMain.screen.showMenu();
        }
        assertTrue(seen.toString(), seen.toString().indexOf("handle the following URL: http://localhost/") >= 0);
    }
}
