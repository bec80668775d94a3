/*
 * Prepares MicroEmulator's headless default device for the tests: init configures it once through
 * Headless's private emulator field, read by reflection, while launch starts AppMain through
 * Headless.main and waits until its screen and loop are up.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** Sets up MicroEmulator's headless default device, as org.microemu.app.Headless does. */
public class Device {
    /**
     * Set only after initParams returns, so an init that throws is tried again on the next call.
     */
    static boolean ready;

    public static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(new Headless());
        emulator.initParams(new ArrayList(), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        ready = true;
    }

    /** Starts AppMain as README's headless command does, sharing classes with the test. */
    public static void launch() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "AppMain"});
        // Polls at most 50 times, 100 ms apart; on timeout it returns anyway and the callers'
        // asserts then fail.
        for (int i = 0; i < 50 && (AppMain.display == null || AppMain.display.getCurrent() == null || AppMain.screen.loop == null); i++) {
            Thread.sleep(100);
        }
    }
}
