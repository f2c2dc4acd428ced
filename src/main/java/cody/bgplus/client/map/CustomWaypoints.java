/*
 * Keeps the player's waypoints in a list that is loaded lazily from JSON and rewritten in full
 * after each add or remove. The public methods lock the class, and only they call load and save.
 */
package cody.bgplus.client.map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The player's own waypoints, kept in the game dir's {@code bgplus/waypoints.json}. */
@Environment(EnvType.CLIENT)
public final class CustomWaypoints {
    private CustomWaypoints() {}

    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/Waypoints");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static List<WP> list;

    /** One waypoint: its name, the dimension it was made in, and its X/Z. */
    @Environment(EnvType.CLIENT)
    public static final class WP {
        public String name;
        public String dim;
        public int x, z;

        public WP(String name, String dim, int x, int z) {
            this.name = name; this.dim = dim; this.x = x; this.z = z;
        }
    }

    public static synchronized List<WP> all() {
        if (list == null) list = load();
        // Callers get an unmodifiable copy that shares the WP objects. Edits to those objects'
        // fields are saved only when a later add or remove writes the list.
        return List.copyOf(list);
    }

    public static synchronized void add(WP wp) {
        // Called only to force the first load, so list is non-null below.
        all();
        list.add(wp);
        save();
    }

    public static synchronized void remove(WP wp) {
        all();
        // WP has no equals, so only the very same object is removed, such as one taken from all().
        list.remove(wp);
        save();
    }

    private static Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("waypoints.json");
    }

    private static List<WP> load() {
        Path p = file();
        if (!Files.isRegularFile(p)) return new ArrayList<>();
        try {
            List<WP> read = GSON.fromJson(Files.readString(p), new TypeToken<List<WP>>() {}.getType());
            // An empty file makes Gson return null. Either way the result is a fresh ArrayList, so
            // add and remove can change it.
            return read == null ? new ArrayList<>() : new ArrayList<>(read);
        } catch (Exception e) {
            LOG.warn("could not read {}: {}", p, e.toString());
            return new ArrayList<>();
        }
    }

    private static void save() {
        Path p = file();
        try {
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(list));
        } catch (Exception e) {
            // A failed write is only logged; the in-memory list keeps the change for the rest of
            // the session.
            LOG.warn("could not write {}: {}", p, e.toString());
        }
    }
}
