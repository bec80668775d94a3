import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Device.launch();
        GameScreen screen = AppMain.screen;
        screen.keyPressed(GameCanvas.KEY_NUM2);
        assertEquals(5, screen.list.getSelectedIndex());
        screen.keyPressed(GameCanvas.KEY_NUM5);
        assertNull(AppMain.instance);
        assertNull(screen.loop);
    }
}
