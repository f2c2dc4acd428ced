/*
 * Fetches the help manifest from the configured map server on a background thread when the client
 * joins a world, then passes its entries to HelpContent and its media map to HelpMedia. When help
 * is turned off, the client is offline or no URL is set, it marks HelpMedia as having no server
 * and fetches nothing. A non-200 reply or any exception ends the fetch before anything is stored,
 * so the pages already loaded stay in use.
 */
package cody.bgplus.client.help;

import cody.bgplus.client.NetGuard;
import cody.bgplus.client.config.ModConfig;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the live help manifest (entries + media) from the configured map server.
 *
 * Any failure or offline state leaves the bundled/disk pages in place, so the guide always works.
 * Fetched async on join and stored into {@link HelpContent} / {@link HelpMedia}.
 */
@Environment(EnvType.CLIENT)
public final class HelpSync {
    private HelpSync() {}

    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/Help");
    private static final Gson GSON = new Gson();
    /**
     * One daemon thread runs the fetches one after another and does not keep the process alive on
     * exit.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bgplus-help-sync"); t.setDaemon(true); return t; });

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> fetchAsync());
    }

    /** Kick off the (async) manifest fetch. */
    public static void fetchAsync() {
        ModConfig c = ModConfig.get();
        // This check runs on each join, so turning help off or losing the connection takes effect
        // at the next join.
        if (!c.helpServerEnabled || !NetGuard.online() || c.mapServerUrl == null || c.mapServerUrl.isBlank()) {
            // Opted out, offline or no server configured → local pages only.
            HelpMedia.setServer(false, null, Map.of());
            return;
        }
        String base = c.mapServerUrl.trim();
        // The trimmed URL is captured before submitting, so a later config change does not affect
        // this fetch.
        IO.submit(() -> fetch(base));
    }

    /** Pull the manifest and store it. On any failure the bundled/disk pages stay in place. */
    private static void fetch(String base) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/help/manifest").openConnection();
            conn.setConnectTimeout(8000); conn.setReadTimeout(15000);
            // A non-200 status returns silently, without logging and without touching the stored
            // content.
            if (conn.getResponseCode() != 200) { conn.disconnect(); return; }
            String body;
            try (InputStream in = conn.getInputStream()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            finally { conn.disconnect(); }
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            // A manifest with no entries key yields an empty list, which is still passed on below.
            List<HelpEntry> entries = root.has("entries")
                    ? GSON.fromJson(root.get("entries"), new TypeToken<List<HelpEntry>>() {}.getType())
                    : List.of();
            Map<String, Integer> media = new HashMap<>();
            if (root.has("media") && root.get("media").isJsonObject()) {
                for (var e : root.getAsJsonObject("media").entrySet()) {
                    // Media values that are not integers are skipped one at a time, so one bad
                    // value does not drop the others.
                    try { media.put(e.getKey(), e.getValue().getAsInt()); } catch (Exception ignored) {}
                }
            }
            // Entries are stored before media, and only after the whole body has parsed.
            HelpContent.applyServerEntries(entries);
            HelpMedia.setServer(true, base, media);
            LOG.info("help sync: {} entries, {} media from {}", entries.size(), media.size(), base);
        } catch (Exception e) {
            LOG.warn("help sync failed (using bundled/disk pages): {}", e.toString());
        }
    }
}
