import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.Headless;

public class LaunchTest {
    @Test
    public void headlessLaunchShowsTheMainMenu() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "AppMain"});
        for (int i = 0; i < 50 && (AppMain.display == null || AppMain.display.getCurrent() == null || AppMain.screen.loop == null); i++) {
            Thread.sleep(100);
        }
        assertSame(AppMain.screen, AppMain.display.getCurrent());
        assertNotNull("the loop runs while the screen is shown", AppMain.screen.loop);
        assertArrayEquals(GameScreen.MENU, AppMain.screen.list.items);
        assertEquals(0, AppMain.screen.list.getSelectedIndex());
        AppMain.screen.keyPressed(-2);
        assertEquals(1, AppMain.screen.list.getSelectedIndex());
    }
}
