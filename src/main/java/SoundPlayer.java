/*
 * Wraps one MMAPI Player built from a named entry in a shared resource archive, which is opened on
 * first use. The constructor realizes and prefetches the player and sets it to loop forever or to
 * play once. play starts the sound only while GameScreen.eventFlags[0] is non-zero, stop rewinds
 * it, and close releases it. All player exceptions are caught; a failed construction is logged and
 * can leave player null, which play, stop and close check first.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

    public Player player;

    public static final String WAV_TYPE = "audio/x-wav";
    public static final String MIDI_TYPE = "audio/midi";

    public SoundPlayer(String name, String type, boolean looping) {
        try {
            // The archive lives in GameScreen.maPack and is reused by every later player.
            if (GameScreen.maPack == null) {
                GameScreen.maPack = new ResourceArchive("/au.pak", true);
            }

            player = Manager.createPlayer(GameScreen.maPack.openStream(name), type);
            player.realize();
            player.prefetch();

            if (looping) {
                // A loop count of -1 repeats the sound until it is stopped.
                player.setLoopCount(-1);
            } else {
                player.setLoopCount(1);
            }

        } catch (Exception e) {
            GameScreen.logException(e);
        }
    }

    public static int lastStartTick;

    public void play() {
        lastStartTick = 0;

        // Playback is skipped while GameScreen.eventFlags[0] is zero, after lastStartTick has
        // already been reset.
        if (player == null || GameScreen.eventFlags[0] == 0) return;

        try {
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (player == null) return;

        try {
            player.stop();
        } catch (Exception e) {
        }
        // start resumes from the current media time, so rewinding makes the next play begin at the
        // start.
        seekTo(0);
    }

    public void close() {
        if (player == null) return;

        try {
            if (player.getState() == Player.STARTED) player.stop();
            player.deallocate();
            // A closed Player cannot be restarted, so this object cannot play again afterwards.
            player.close();
        } catch (Exception e) {
        }
    }

    public void seekTo(long ms) {
        try {
            // setMediaTime throws while the player is unrealized or once it is closed.
            if (player.getState() != Player.UNREALIZED && player.getState() != Player.CLOSED)
                player.setMediaTime(ms);
        } catch (Exception e) {
        }
    }

    public boolean isStarted() {
        if (player.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    public boolean isPrefetched() {
        if (player.getState() == Player.PREFETCHED) {
            return true;
        }
        return false;
    }

    public boolean isRealized() {
        if (player.getState() == Player.REALIZED) {
            return true;
        }
        return false;
    }

    public void setVolume(int level) {
        // getControl returns null when the device has no volume control, and the level is then
        // left unchanged; MMAPI levels run from 0 to 100.
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(level);
        }
    }
}
