import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppMain extends MIDlet {
    public static GameScreen screen;
    public static Display display;
    public static AppMain instance;

    public AppMain() {
        // quit() reaches the running MIDlet through this static, so it is set before anything
        // else.
        instance = this;
        screen = new GameScreen();
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        // Resumed after pauseApp, the screen is current already; setting it again would show and
        // then hide it, and the hide stops its loop.
        if (display.getCurrent() == screen) {
            screen.showNotify();
        } else {
            display.setCurrent(screen);
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        // Pausing reuses the screen's own hide handling.
        screen.hideNotify();
    }

    public void openUrl(String url) {
        try {
            boolean ret = platformRequest(url);
            System.out.println(ret);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves instance null, so a second call throws NullPointerException.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
