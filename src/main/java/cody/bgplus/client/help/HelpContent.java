/*
 * Builds the in-memory help topic database and answers lookups and tree queries against it. Each
 * public query first calls ensure(), which loads the bundled and disk layers once and then calls
 * rebuild() to merge them with the server layer into BY_ID and ENTRIES. applyServerEntries() only
 * swaps the server layer and rebuilds, and reload() clears the loaded flag so the next ensure()
 * reads both base layers again. All public methods are static synchronized, so they share this
 * state under the class lock.
 */
package cody.bgplus.client.help;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the help database. Three sources, merged:
 *
 * <ul>
 *   <li><b>Bundled</b> &mdash; shipped in the jar at
 *       {@code assets/bgplus/help/}, indexed by {@code index.json}.</li>
 *   <li><b>Disk override</b> &mdash; {@code .minecraft/bgplus/help/}.
 *       Any entry file there <em>replaces</em> the bundled entry with
 *       the same {@code id}. An absent folder is simply the bundled
 *       database.</li>
 *   <li><b>Server</b> &mdash; entries set via
 *       {@link #applyServerEntries(List)}; these override both.</li>
 * </ul>
 *
 * Entries are keyed by {@code id} and arranged into a tree by
 * {@code parent}. Lookups are case sensitive on id.
 */
@Environment(EnvType.CLIENT)
public final class HelpContent {
    private HelpContent() {
    }

    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/Help");
    private static final Gson GSON = new Gson();
    private static final String BASE = "/assets/bgplus/help/";

    /**
     * Filled only by ensure(), which clears both lists first so a reload never duplicates entries.
     */
    private static final List<HelpEntry> BUNDLED = new ArrayList<>();
    private static final List<HelpEntry> DISK = new ArrayList<>();
    /** Entries set via {@link #applyServerEntries(List)}. Highest priority. */
    private static final List<HelpEntry> SERVER = new ArrayList<>();
    /**
     * Insertion order follows the first put of each id, so a disk or server entry that replaces a
     * bundled one keeps the bundled entry's position.
     */
    private static final Map<String, HelpEntry> BY_ID = new LinkedHashMap<>();
    /**
     * all() returns this same list instance, and every rebuild() clears and refills it.
     */
    private static final List<HelpEntry> ENTRIES = new ArrayList<>();
    private static boolean baseLoaded = false;

    /** All entries, bundled, disk and server layers merged by id. */
    public static synchronized List<HelpEntry> all() {
        ensure();
        return ENTRIES;
    }

    public static synchronized HelpEntry byId(String id) {
        ensure();
        // A null id returns null rather than reaching the map.
        return id == null ? null : BY_ID.get(id);
    }

    public static synchronized List<HelpEntry> roots() {
        ensure();
        // Roots are the entries whose parent is null or blank, which parentOf() turns into "".
        return childrenInternal("");
    }

    public static synchronized List<HelpEntry> children(String parentId) {
        ensure();
        return childrenInternal(parentId == null ? "" : parentId);
    }

    public static synchronized boolean hasChildren(String id) {
        ensure();
        if (id == null) return false;
        for (HelpEntry e : ENTRIES) {
            if (id.equals(parentOf(e))) return true;
        }
        return false;
    }

    /** Ancestor ids of {@code id}, nearest parent first, for the breadcrumb. */
    public static synchronized List<String> ancestors(String id) {
        ensure();
        List<String> out = new ArrayList<>();
        HelpEntry e = byId(id);
        // The guard stops a parent cycle from looping forever: if A has parent B and B has parent
        // A, ancestors("A") yields B, A, B, … and stops at 64 ids.
        int guard = 0;
        while (e != null && guard++ < 64) {
            String p = parentOf(e);
            if (p.isEmpty()) break;
            out.add(p);
            // A parent id with no entry is still added, and the walk ends on the resulting null.
            e = BY_ID.get(p);
        }
        return out;
    }

    /**
     * Replaces the server-pushed topics. These override everything else.
     */
    public static synchronized void applyServerEntries(List<HelpEntry> entries) {
        SERVER.clear();
        if (entries != null) {
            for (HelpEntry e : entries) {
                // Null entries and entries with a null or blank id are dropped, so every BY_ID key
                // is non-blank.
                if (e != null && e.id != null && !e.id.isBlank()) SERVER.add(e);
            }
        }
        // If the base layers are not loaded yet, this merge holds only server entries, and the
        // next ensure() merges all three.
        rebuild();
        LOG.info("applied {} server help entries ({} total)",
            SERVER.size(), ENTRIES.size());
    }

    /** Drop + reload the bundled and on-disk layers. Server entries kept. */
    public static synchronized void reload() {
        // SERVER is left as is, so server entries survive the reload.
        baseLoaded = false;
        ensure();
    }

    private static String parentOf(HelpEntry e) {
        return (e.parent == null || e.parent.isBlank()) ? "" : e.parent;
    }

    private static List<HelpEntry> childrenInternal(String parentId) {
        List<HelpEntry> out = new ArrayList<>();
        for (HelpEntry e : ENTRIES) {
            if (parentId.equals(parentOf(e))) out.add(e);
        }
        // Ties on order fall back to the position in ENTRIES: orders 1, 0, 1 sort as the second
        // entry, then the first, then the third.
        out.sort(Comparator.<HelpEntry>comparingInt(e -> e.order)
            .thenComparingInt(ENTRIES::indexOf));
        return out;
    }

    private static void ensure() {
        if (baseLoaded) return;
        // The flag is set before loading, so a failed load is not retried on every query, only
        // after reload().
        baseLoaded = true;
        BUNDLED.clear();
        DISK.clear();
        loadBundled();
        loadDisk();
        rebuild();
        LOG.info("loaded {} help entries", ENTRIES.size());
    }

    private static void rebuild() {
        BY_ID.clear();
        ENTRIES.clear();
        // Loop order sets priority: a later put for the same id replaces the earlier value.
        for (HelpEntry e : BUNDLED) BY_ID.put(e.id, e);
        for (HelpEntry e : DISK) BY_ID.put(e.id, e);      // disk overrides bundled by id
        for (HelpEntry e : SERVER) BY_ID.put(e.id, e);    // server overrides disk + bundled
        ENTRIES.addAll(BY_ID.values());
    }

    private static void loadBundled() {
        try (InputStream idxIn = HelpContent.class.getResourceAsStream(BASE + "index.json")) {
            if (idxIn == null) {
                LOG.warn("help index.json missing");
                return;
            }
            JsonObject idx = JsonParser.parseReader(new InputStreamReader(idxIn, StandardCharsets.UTF_8))
                .getAsJsonObject();
            // index.json must hold an "entries" array of file names relative to BASE. Without it,
            // no bundled entries load.
            JsonArray files = idx.getAsJsonArray("entries");
            if (files == null) return;
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i).getAsString();
                try (InputStream in = HelpContent.class.getResourceAsStream(BASE + file)) {
                    if (in == null) {
                        LOG.warn("help entry missing: {}", file);
                        continue;
                    }
                    // A parse error here propagates to the outer catch, which ends bundled
                    // loading. Entries added before it stay in BUNDLED.
                    HelpEntry e = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), HelpEntry.class);
                    if (valid(e, file)) BUNDLED.add(e);
                }
            }
        } catch (Exception e) {
            LOG.error("failed to load bundled help", e);
        }
    }

    private static void loadDisk() {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("help");
        // A missing folder leaves DISK empty, so the merge holds only bundled and server entries.
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> stream = Files.list(dir)) {
            for (Path p : (Iterable<Path>) stream::iterator) {
                // The name is lowercased only for the extension test, so "TOPIC.JSON" counts.
                // index.json is skipped because disk files are read directly, not through an
                // index.
                String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                if (!n.endsWith(".json") || n.equals("index.json")) continue;
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    HelpEntry e = GSON.fromJson(r, HelpEntry.class);
                    if (valid(e, p.getFileName().toString())) DISK.add(e);
                } catch (Exception ex) {
                    LOG.warn("bad help file on disk: {}", p, ex);
                }
            }
        } catch (Exception e) {
            LOG.warn("failed to scan disk help folder", e);
        }
    }

    private static boolean valid(HelpEntry e, String src) {
        // Only the id is checked. Every other field keeps whatever Gson or its field initializer
        // gave it.
        if (e == null || e.id == null || e.id.isBlank()) {
            LOG.warn("help entry has no id: {}", src);
            return false;
        }
        return true;
    }
}
