package cody.bgplus.client.map;

import cody.bgplus.client.NetGuard;
import cody.bgplus.client.config.ModConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Map tile loader/cache: reads local export PNGs and downloads server tiles off-thread,
 * composites the local tile over the server tile, uploads the results as GPU textures a few
 * per frame, and evicts + GPU-disposes the least recently used textures over the cap. Also
 * keeps a per-dimension index of which tiles the SERVER has so they can be downloaded.
 */
@Environment(EnvType.CLIENT)
public final class MapTiles {
    /**
     * Tiles span 512 blocks per side, and composited output is always drawn at 512x512 pixels, so
     * one pixel covers one block.
     */
    public static final int TILE = 512;
    /**
     * Once more tiles than this are cached, beginFrame evicts the oldest by access order, down to
     * this count.
     */
    private static final int CACHE_CAP = 200;

    private MapTiles() {}

    @Environment(EnvType.CLIENT)
    private enum State { LOADING, PENDING, READY, EMPTY }

    @Environment(EnvType.CLIENT)
    private static final class Tile {
        /**
         * Written on IO threads and read on the render thread, which is why these fields are
         * volatile.
         */
        volatile State state = State.LOADING;
        volatile class_1011 pending;
        /**
         * Set only on the render thread in uploadInPlace. Non-null means a texture is registered
         * under this id and dispose must release it.
         */
        class_2960 rl;
        /** Whether the dimension's server index was there when this tile was loaded. */
        volatile boolean indexed;
        /** Set by dispose, under the tile's lock: a load that ends after it closes its own image. */
        boolean disposed;
    }

    /** Tile decode/compose/download runs here so the render thread never blocks on I/O. */
    private static final ExecutorService IO = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "bgplus-maptiles");
        t.setDaemon(true);
        return t;
    });

    /** Per-dimension set of (regionX,regionZ) -> mtime the server has. Refreshed in background. */
    private static final Map<String, Map<Long, Integer>> SERVER_INDEX = new ConcurrentHashMap<>();
    /** Per-dimension last index fetch time, for cheap TTL refresh. */
    private static final Map<String, Long> LAST_INDEX_FETCH = new ConcurrentHashMap<>();
    private static final long INDEX_TTL_MS = 12000;

    /**
     * The high 32 bits hold rx. rz is masked to 32 bits so a negative rz cannot sign-extend over
     * rx. For example, (1,-1) packs to 0x00000001_FFFFFFFF.
     */
    private static long pack(int rx, int rz) { return (((long) rx) << 32) ^ (rz & 0xFFFFFFFFL); }

    /**
     * The access-order flag makes get() move an entry to the tail, so iteration starts at the
     * least recently used entry. This map is not synchronized and must only be touched on the
     * render thread.
     */
    private static final LinkedHashMap<String, Tile> CACHE = new LinkedHashMap<>(128, 0.75f, true);

    public static class_2960 get(String dim, int rx, int rz) {
        String key = dim + "/" + rx + "_" + rz;
        // A cache miss inserts the Tile before the load is submitted, so later frames see LOADING
        // and do not queue a second load.
        Tile t = CACHE.get(key);
        if (t == null) {
            t = new Tile();
            CACHE.put(key, t);
            Tile ft = t;
            IO.submit(() -> load(dim, rx, rz, ft));
            return null;
        }
        // LOADING, PENDING and EMPTY all return null, and the caller draws nothing for that tile.
        return t.state == State.READY ? t.rl : null;
    }

    /** Render-thread once per frame: upload pending images (bounded) and evict least recently used over cap. */
    public static void beginFrame() {
        int uploads = 0;
        // This loop walks from least to most recently used and stops after UPLOAD_BUDGET_PER_FRAME
        // uploads. Any remaining PENDING tiles wait for later frames.
        for (Map.Entry<String, Tile> e : CACHE.entrySet()) {
            if (e.getValue().state != State.PENDING) continue;
            uploadInPlace(e.getKey(), e.getValue());
            if (++uploads >= UPLOAD_BUDGET_PER_FRAME) break;
        }
        // Eviction starts at the LRU head. Tiles that are still loading can be evicted too; their
        // load finishes into an orphaned Tile and closes the image it made.
        int over = CACHE.size() - CACHE_CAP;
        if (over > 0) {
            Iterator<Map.Entry<String, Tile>> it = CACHE.entrySet().iterator();
            while (it.hasNext() && over-- > 0) {
                dispose(it.next().getValue());
                it.remove();
            }
        }
    }

    /**
     * Runs on an IO thread. state is written last so the render thread never sees PENDING before
     * pending is set.
     */
    private static void load(String dim, int rx, int rz, Tile t) {
        try {
            t.indexed = SERVER_INDEX.containsKey(dim);
            byte[] local = readLocal(dim, rx, rz);
            byte[] web = getWebTile(dim, rx, rz);
            class_1011 img = compose(web, local);
            if (img == null) { t.state = State.EMPTY; return; }
            synchronized (t) {
                if (t.disposed) { img.close(); return; }
                t.pending = img;
                t.state = State.PENDING;
            }
        } catch (Throwable e) {
            t.state = State.EMPTY;
        }
    }

    private static byte[] readLocal(String dim, int rx, int rz) {
        try {
            Path p = FabricLoader.getInstance().getGameDir().resolve("bgplus")
                    .resolve("map-export").resolve(dim).resolve("region_" + rx + "_" + rz + ".png");
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (Exception e) { return null; }
    }

    /** base: the downloaded server tile; over: the local export, drawn on top. */
    private static class_1011 compose(byte[] base, byte[] over) throws Exception {
        // Either source alone is used as-is with no rescale. Both are scaled to TILE only when
        // they are composited.
        if (base == null && over == null) return null;
        if (base == null) return class_1011.method_49277(over);
        if (over == null) return class_1011.method_49277(base);
        BufferedImage b = ImageIO.read(new ByteArrayInputStream(base));
        BufferedImage o = ImageIO.read(new ByteArrayInputStream(over));
        // If either PNG fails to decode, the other one's raw bytes are used.
        if (b == null) return class_1011.method_49277(over);
        if (o == null) return class_1011.method_49277(base);
        BufferedImage out = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = out.createGraphics();
        g2.drawImage(b, 0, 0, TILE, TILE, null);
        g2.drawImage(o, 0, 0, TILE, TILE, null);
        g2.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bos);
        return class_1011.method_49277(bos.toByteArray());
    }

    // ---- server-tile download fallback (minimap use) -------------------------------------

    private static boolean webEnabled() {
        ModConfig c = ModConfig.get();
        // All of these must hold. A blank or missing URL disables downloads even when the feature
        // flag is on.
        return c.mapWebTilesEnabled && c.mapServerUrl != null && !c.mapServerUrl.isBlank() && NetGuard.online();
    }

    private static Integer serverMtime(String dim, int rx, int rz) {
        Map<Long, Integer> idx = SERVER_INDEX.get(dim);
        return idx == null ? null : idx.get(pack(rx, rz));
    }

    /** Return server tile bytes, downloading + caching (by server mtime) when missing/stale. */
    private static byte[] getWebTile(String dim, int rx, int rz) {
        if (!webEnabled()) return null;
        Integer mtime = serverMtime(dim, rx, rz);
        // Without an index entry the tile is never requested, so a missing index means no server
        // tiles at all.
        if (mtime == null) return null; // server doesn't have it yet
        // The server mtime is part of the file name, so a new server version misses this cache and
        // triggers a download.
        Path cache = webCacheDir(dim).resolve(rx + "_" + rz + "_" + mtime + ".png");
        try {
            if (Files.isRegularFile(cache)) return Files.readAllBytes(cache);
        } catch (Exception ignored) {}
        byte[] bytes = download(dim, rx, rz);
        if (bytes == null) return null;
        try {
            Files.createDirectories(cache.getParent());
            Files.write(cache, bytes);
            // Removes older copies of this tile under other mtimes. The trailing underscore stops
            // "1_2_" from matching tile "1_23_".
            String prefix = rx + "_" + rz + "_";
            try (Stream<Path> s = Files.list(cache.getParent())) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    String n = p.getFileName().toString();
                    if (n.startsWith(prefix) && !p.equals(cache)) {
                        try { Files.deleteIfExists(p); } catch (Exception ignored2) {}
                    }
                }
            }
        } catch (Exception ignored) {}
        return bytes;
    }

    private static Path webCacheDir(String dim) {
        return FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("map-webcache").resolve(dim);
    }

    private static byte[] download(String dim, int rx, int rz) {
        try {
            String base = ModConfig.get().mapServerUrl.trim();
            String url = base + "/map/tiles/" + URLEncoder.encode(dim, StandardCharsets.UTF_8) + "/" + rx + "_" + rz + ".png";
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            // Any non-200 response is treated as "no tile", the same as a network error.
            if (code != 200) { conn.disconnect(); return null; }
            try (InputStream in = conn.getInputStream()) { return in.readAllBytes(); }
            finally { conn.disconnect(); }
        } catch (Exception e) {
            return null;
        }
    }

    /** Keep the server tile index fresh for this dimension (TTL-throttled, background). */
    public static void refreshServerIndex(String dim) {
        if (dim == null || dim.isEmpty() || !webEnabled()) return;
        long now = System.currentTimeMillis();
        Long last = LAST_INDEX_FETCH.get(dim);
        // Throttles to one fetch per dimension per INDEX_TTL_MS. The timestamp is recorded before
        // the fetch, so a failed fetch also waits out the TTL.
        if (last != null && now - last < INDEX_TTL_MS) return;
        LAST_INDEX_FETCH.put(dim, now);
        IO.submit(() -> {
            Map<Long, Integer> idx = fetchIndex(dim);
            // A failed fetch keeps the previous index.
            if (idx == null) return;
            SERVER_INDEX.put(dim, idx);
            // Tiles that were EMPTY before (not on server then) may have arrived - retry them. Tiles
            // loaded before this dimension had an index lack the server's layer - reload them too.
            class_310.method_1551().execute(() ->
                CACHE.entrySet().removeIf(e -> {
                    Tile t = e.getValue();
                    if (t.state == State.EMPTY) return true;
                    if (t.state != State.READY || t.indexed || !e.getKey().startsWith(dim + "/")) return false;
                    dispose(t);
                    return true;
                }));
        });
    }

    private static Map<Long, Integer> fetchIndex(String dim) {
        try {
            String base = ModConfig.get().mapServerUrl.trim();
            String url = base + "/map/list?dim=" + URLEncoder.encode(dim, StandardCharsets.UTF_8);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != 200) { conn.disconnect(); return null; }
            String body;
            try (InputStream in = conn.getInputStream()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            finally { conn.disconnect(); }
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            JsonArray tiles = root.getAsJsonArray("tiles");
            Map<Long, Integer> map = new HashMap<>();
            for (int i = 0; i < tiles.size(); i++) {
                JsonArray a = tiles.get(i).getAsJsonArray();
                // Each entry is [rx, rz, mtime]. A malformed entry fails the whole index, and the
                // method returns null.
                map.put(pack(a.get(0).getAsInt(), a.get(1).getAsInt()), a.get(2).getAsInt());
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static final int UPLOAD_BUDGET_PER_FRAME = 6;

    private static void uploadInPlace(String key, Tile t) {
        class_1011 img = t.pending;
        // A PENDING tile with no image is downgraded to EMPTY instead of being registered.
        if (img == null) { t.state = State.EMPTY; return; }
        try {
            class_1043 tex = new class_1043(img);
            // Identifier paths allow only a limited character set, so the key is sanitized.
            // Different keys could map to the same id after sanitizing.
            class_2960 rl = class_2960.method_60655("bgplus", "maptile/" + sanitize(key));
            class_310.method_1551().method_1531().method_4616(rl, tex);
            t.rl = rl;
            t.pending = null;
            t.state = State.READY;
        } catch (Throwable e) {
            t.pending = null;
            t.state = State.EMPTY;
            // On failure the image is closed here, because nothing else still references it.
            try { img.close(); } catch (Exception ignored2) {}
        }
    }

    public static void invalidate(String dim, int rx, int rz) {
        // Removing the tile forces a fresh load on the next get(). This must run on the render
        // thread.
        Tile t = CACHE.remove(dim + "/" + rx + "_" + rz);
        if (t != null) dispose(t);
    }

    private static void dispose(Tile t) {
        if (t.rl != null) {
            try { class_310.method_1551().method_1531().method_4615(t.rl); } catch (Exception ignored) {}
        }
        synchronized (t) {
            t.disposed = true;
            if (t.pending != null) {
                try { t.pending.close(); } catch (Exception ignored) {}
            }
        }
    }

    private static String sanitize(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_/.-]", "_");
    }
}
