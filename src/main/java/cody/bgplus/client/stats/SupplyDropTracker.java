/*
 * Loads the supply-drop landing points from a JSON array file on the first call, and keeps the
 * result for the life of the single shared instance. Later calls return that same unmodifiable
 * list, even if the file changes.
 */
package cody.bgplus.client.stats;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The supply drops seen landing, kept in the game dir's {@code bgplus/supply-drops.json} (absent = none). */
@Environment(EnvType.CLIENT)
public final class SupplyDropTracker {
    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/SupplyDrops");
    private static final SupplyDropTracker INSTANCE = new SupplyDropTracker();
    /**
     * This is null until allDrops first runs and is never null after that, so a missing or failed
     * read is not retried.
     */
    private List<SupplyDrop> drops;

    private SupplyDropTracker() {}

    @Environment(EnvType.CLIENT)
    public static final class SupplyDrop {
        public int landX, landZ;
        public boolean collected;
    }

    public static SupplyDropTracker get() { return INSTANCE; }

    public synchronized List<SupplyDrop> allDrops() {
        if (drops == null) {
            Path p = FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("supply-drops.json");
            try {
                // List.of rejects null elements, so a JSON null entry throws and ends up in the
                // catch as an empty list.
                drops = Files.isRegularFile(p) ? List.of(new Gson().fromJson(Files.readString(p), SupplyDrop[].class)) : List.of();
            } catch (Exception e) {
                LOG.warn("could not read {}: {}", p, e.toString());
                drops = List.of();
            }
        }
        return drops;
    }
}
