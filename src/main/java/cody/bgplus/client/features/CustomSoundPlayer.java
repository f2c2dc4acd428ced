/*
 * Plays a player-chosen WAV file from a per-feature folder under the game directory. soundDir
 * finds or creates the folder; play checks the chosen name, then starts a background thread that
 * opens and starts a Clip.
 */
package cody.bgplus.client.features;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Plays the player's own WAV files from a folder in the game directory, off the client thread. */
@Environment(EnvType.CLIENT)
public final class CustomSoundPlayer {
    private CustomSoundPlayer() {}

    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/Sound");

    /** The game dir's {@code bgplus/<name>} folder, created if missing. */
    public static Path soundDir(String name) {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve(name);
        // A failed create is only logged and the path is still returned; play will later report
        // the file as missing.
        try { Files.createDirectories(dir); } catch (Exception e) { LOG.warn("could not create {}: {}", dir, e.toString()); }
        return dir;
    }

    /** Plays {@code file} from {@code folder}; a bad name, a missing file or an audio failure is logged. */
    public static void play(Path folder, String file, float volume) {
        if (file == null || file.isBlank()) { LOG.warn("no custom sound file set"); return; }
        Path base = folder.normalize();
        Path p = base.resolve(file).normalize();
        // Normalizing both paths keeps the file inside the folder: "../x.wav" lands outside base
        // and "." resolves to base itself, so both are refused.
        if (!p.startsWith(base) || p.equals(base)) { LOG.warn("custom sound {} is outside {}", file, base); return; }
        if (!Files.isRegularFile(p)) { LOG.warn("custom sound missing: {}", p); return; }
        Thread t = new Thread(() -> {
            try (AudioInputStream in = AudioSystem.getAudioInputStream(p.toFile())) {
                Clip clip = AudioSystem.getClip();
                clip.open(in);
                if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                    FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                    // Turns linear volume into decibels: 1.0 gives 0 dB and 0.5 about -6 dB. A
                    // volume of 0 is raised to 0.0001 (-80 dB) before the log, and the result is
                    // held at the control's minimum.
                    gain.setValue(Math.max(gain.getMinimum(), (float) (20 * Math.log10(Math.max(volume, 0.0001f)))));
                }
                // Closing on STOP frees the line once playback ends. The input stream closes when
                // the try block exits, after open has already loaded the audio.
                clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
                clip.start();
                LOG.info("playing custom sound {}", p.getFileName());
            } catch (Exception e) {
                LOG.warn("could not play custom sound {}: {}", p, e.toString());
            }
        }, "bgplus-sound");
        t.setDaemon(true);
        t.start();
    }
}
