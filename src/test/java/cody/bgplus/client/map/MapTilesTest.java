package cody.bgplus.client.map;

import static cody.bgplus.client.map.MapTest.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.HostTest;
import cody.bgplus.client.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;

import stubs.MapServer;

/** Server tiles: the index and its TTL, the download cache keyed by mtime, invalidate and eviction. */
class MapTilesTest extends HostTest {
    static final String T00 = "texture bgplus:maptile/resource/0_0 320 180 256 256";

    /** MapTiles' static field of that name. */
    static Object stat(String name) throws Exception {
        var f = MapTiles.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** As if the index's 12 s TTL had passed. */
    static void expireIndex() throws Exception {
        ((Map<?, ?>) stat("LAST_INDEX_FETCH")).clear();
    }

    @Test
    void aTileEvictedWhileLoadingDoesNotKeepItsImage() throws Exception {
        run("tick");
        png(gameDir.resolve("bgplus/map-export/nether/region_5_5.png"), 8, 0xFF0000FF, 8);
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) ((ExecutorService) stat("IO")).submit(() -> { hold.await(); return null; });
        assertNull(MapTiles.get("nether", 5, 5)); // its load waits behind the three
        Object tile = ((Map<?, ?>) stat("CACHE")).get("nether/5_5");
        for (int i = 0; i < 200; i++) MapTiles.get("nether", 100 + i, 0);
        MapTiles.beginFrame(); // over the cap: the least recently used go, this one among them
        hold.countDown();
        Thread.sleep(500);
        assertNull(field(tile, "pending"), "the evicted tile's image is closed by its load");
    }

    @Test
    void serverTilesFollowIndexCacheAndEviction() throws Exception {
        Path srv = gameDir.resolve("srv/map/resource"), cache = gameDir.resolve("bgplus/map-webcache/resource");
        png(srv.resolve("0_0.png"), 8, 0xFF0000FF, 8);
        long mtime = Files.getLastModifiedTime(srv.resolve("0_0.png")).to(SECONDS);
        MapServer s = MapServer.start(0, gameDir.resolve("srv"));
        run("join Steve play.example.net resource");
        ModConfig.get().mapServerUrl = "http://127.0.0.1:" + s.getPort();
        run("key key.bgplus.map", "tick");
        has(until(T00), T00);
        assertTrue(Files.exists(cache.resolve("0_0_" + mtime + ".png")));

        // a tile the server gains is seen only when the index is fetched again, after its TTL
        String t10 = "texture bgplus:maptile/resource/-1_0 64 180 256 256";
        png(srv.resolve("-1_0.png"), 8, 0xFF0000FF, 8);
        hasNot(run("frame", "wait 200", "frame", "wait 200", "frame"), t10);
        expireIndex();
        has(until(t10), t10);

        // invalidate reloads the tile, from the cache: the server has lost it meanwhile
        Files.delete(srv.resolve("0_0.png"));
        MapTiles.invalidate("resource", 0, 0);
        hasNot(run("frame"), T00);
        has(until(T00), T00);

        // a new mtime on the server downloads it again and drops the old copy
        png(srv.resolve("0_0.png"), 8, 0xFF0000FF, 8);
        Files.setLastModifiedTime(srv.resolve("0_0.png"), FileTime.from(mtime + 100, SECONDS));
        expireIndex();
        Path fresh = cache.resolve("0_0_" + (mtime + 100) + ".png");
        for (int i = 0; i < 30 && !Files.exists(fresh); i++) {
            MapTiles.invalidate("resource", 0, 0);
            has(until(T00), T00);
        }
        assertTrue(Files.exists(fresh));
        assertFalse(Files.exists(cache.resolve("0_0_" + mtime + ".png")));

        // zoomed out, then panned to 160 other tiles: past the cap of 200 the least recently used go
        for (int i = 0; i < 11; i++) run("scroll 320 180 -1");
        run("frame", "wait 200", "frame", "drag 320 180 -640 0", "frame", "wait 200", "frame", "drag 320 180 640 0");
        assertTrue(run("frame").stream().noneMatch(l -> l.contains("resource/0_0 ")));
    }
}
