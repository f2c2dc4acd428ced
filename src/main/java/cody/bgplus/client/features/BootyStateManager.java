package cody.bgplus.client.features;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The booty-chest clusters found in the resource world, kept in the game dir's
 * {@code bgplus/booty-state.json} (absent = none). A cluster is own once the player has looted it.
 */
@Environment(EnvType.CLIENT)
public final class BootyStateManager {
    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/Booty");
    private static final BootyStateManager INSTANCE = new BootyStateManager();
    /** Structure categories; a longer name is tried before a name it contains ("Ruined Tower" before "Tower"). */
    private static final String[] CATEGORIES = {
        "Rune Carver's Hut", "Ruined Portal", "Ruined Tower", "Alch Hut", "Wool Tent", "Shipwreck", "Tower"};

    private State state;

    private BootyStateManager() {}

    @Environment(EnvType.CLIENT)
    public static final class ChestPos {
        public int x, z;
    }

    @Environment(EnvType.CLIENT)
    public static final class Cluster {
        public List<ChestPos> chests = new ArrayList<>();
        public boolean isStructure;
        public String structureName;
        public boolean own;
    }

    @Environment(EnvType.CLIENT)
    public static final class State {
        public List<Cluster> clusters = new ArrayList<>();
    }

    public static BootyStateManager get() { return INSTANCE; }

    public synchronized State getState() {
        if (state == null) {
            Path p = FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("booty-state.json");
            try {
                state = Files.isRegularFile(p) ? new Gson().fromJson(Files.readString(p), State.class) : null;
            } catch (Exception e) {
                LOG.warn("could not read {}: {}", p, e.toString());
            }
            if (state == null) state = new State();
        }
        return state;
    }

    /** The structure category {@code structureName} belongs to, or {@code Booty}. */
    public static String categoryOf(String structureName) {
        if (structureName == null) return "Booty";
        String n = structureName.toLowerCase();
        for (String c : CATEGORIES) if (n.contains(c.toLowerCase())) return c;
        return "Booty";
    }
}
