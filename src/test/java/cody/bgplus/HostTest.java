package cody.bgplus;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the host stand-in with the mod, as a player would. The host starts on the first run, so a
 * test class can lay files in {@link #gameDir} before that; each test class runs in its own JVM.
 */
public abstract class HostTest {
    @TempDir
    protected static Path gameDir;
    private static Main host;

    protected static List<String> run(String... lines) throws Exception {
        if (host == null) host = Main.start(gameDir);
        return host.run(lines);
    }

    /** The printed lines that start with {@code prefix}. */
    protected static List<String> lines(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).toList();
    }
}
