/*
 * Loads the detected structure points from bgplus/structures.json on the first call and returns
 * that same immutable list for the rest of the session.
 */
package cody.bgplus.client.features;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The structures detected in the resource world, kept in the game dir's {@code bgplus/structures.json} (absent = none). */
@Environment(EnvType.CLIENT)
public final class StructurePrintFeature {
    private StructurePrintFeature() {}

    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/Structures");
    private static List<MapPoint> points;

    @Environment(EnvType.CLIENT)
    public record MapPoint(String name, int x, int z, boolean explored) {}

    public static synchronized List<MapPoint> detectedMapPoints() {
        if (points == null) {
            Path p = FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("structures.json");
            try {
                // A missing file gives an empty list. An empty file makes Gson return null, and
                // List.of then throws. That case, a null entry and bad JSON all reach the catch
                // and leave an empty list. Later edits to the file are not seen.
                points = Files.isRegularFile(p) ? List.of(new Gson().fromJson(Files.readString(p), MapPoint[].class)) : List.of();
            } catch (Exception e) {
                LOG.warn("could not read {}: {}", p, e.toString());
                points = List.of();
            }
        }
        return points;
    }
}
