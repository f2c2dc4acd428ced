/*
 * Turns party-mates' block pings, read from the party relay, into on-screen markers, and lets the
 * local player send or clear their own ping. All handlers share the static pings map. Each client
 * tick rebuilds it from the relay and drops expired entries. The world-render pass then projects
 * every entry to framebuffer pixels and stores them on the entry. The later HUD pass reads those
 * stored positions to draw a dot and labels. tryPing is the outgoing side and toggles the local
 * ping through myPingActive.
 */
package cody.bgplus.client.features;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.PartyRelayClient;
import cody.bgplus.client.config.ModConfig;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1109;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Party-mates can ping a block in the world. The ping shows as a labelled marker over the
 * block for {@link ModConfig#partyPingDurationSeconds} (at least 5 seconds), with the
 * block's name below. All pings are relayed through the party relay.
 */
@Environment(EnvType.CLIENT)
public class PartyPingFeature {

    /**
     * One sender's ping. onScreen, sx and sy are written by the world-render pass and read by the
     * HUD pass in the same frame.
     */
    @Environment(EnvType.CLIENT)
    private static final class ActivePing {
        final String username;
        final int x, y, z;
        final String dim, block;
        /**
         * Taken from the relay message's ts, not from the local arrival time, and compared against
         * System.currentTimeMillis for expiry.
         */
        long receivedMs;
        // computed each frame
        boolean onScreen;
        /**
         * Framebuffer pixels, not GUI units; renderMarkers divides them by the GUI scale.
         */
        float sx, sy;
        ActivePing(String u, int x, int y, int z, String dim, String block, long ms) {
            this.username = u; this.x = x; this.y = y; this.z = z;
            this.dim = dim; this.block = block; this.receivedMs = ms;
        }
    }

    // Keyed by sender username (lowercase)
    private static final Map<String, ActivePing> pings = new ConcurrentHashMap<>();
    /**
     * True while the local player's own ping is out. tryPing flips it, and a disconnect resets it.
     */
    private static boolean myPingActive = false;

    public void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            pings.clear();
            myPingActive = false;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) return;
            if (!ServerGuard.isAllowed()) return;
            ModConfig config = ModConfig.get();
            // Turning the feature off clears existing markers at once rather than letting them
            // time out.
            if (!config.partyPingEnabled) {
                if (!pings.isEmpty()) pings.clear();
                return;
            }
            long now = System.currentTimeMillis();
            // The duration is clamped to at least 5 seconds, so a setting of 3 gives 5000 ms and a
            // setting of 20 gives 20000 ms.
            long ttl = Math.max(5, config.partyPingDurationSeconds) * 1000L;
            syncFromRelay(client, config, now, ttl);
            // syncFromRelay already skips stale relay entries; this removes entries that have aged
            // past the lifetime since they were stored.
            pings.values().removeIf(p -> now - p.receivedMs > ttl);
        });

        // Project ping world positions to framebuffer pixels during world render so the HUD
        // pass can draw them without needing the projection matrix.
        WorldRenderEvents.END.register(ctx -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null || pings.isEmpty()) return;
            // An empty ping dimension matches any world (see the check below); otherwise it must
            // equal this path.
            String curDim = mc.field_1687.method_27983().method_29177().method_12832();
            class_4184 cam = ctx.camera();
            class_243 camPos = cam.method_19326();
            // Only rotation is built here; translation is handled by subtracting the camera
            // position from each point before transforming.
            Matrix4f view = new Matrix4f()
                .rotate(class_7833.field_40714.rotationDegrees(cam.method_19329()))
                .rotate(class_7833.field_40716.rotationDegrees(cam.method_19330() + 180f));
            Matrix4f mvp = new Matrix4f(ctx.projectionMatrix()).mul(view);
            // Framebuffer size in real pixels, which is why the HUD pass rescales by the GUI
            // scale.
            int w = mc.method_22683().method_4489(), h = mc.method_22683().method_4506();
            for (ActivePing p : pings.values()) {
                // Reset first so a ping that is skipped below cannot keep a stale position from an
                // earlier frame.
                p.onScreen = false;
                if (!p.dim.isEmpty() && !p.dim.equals(curDim)) continue;
                Vector4f v = new Vector4f(
                    (float)(p.x + 0.5 - camPos.field_1352),
                    (float)(p.y + 0.5 - camPos.field_1351),
                    (float)(p.z + 0.5 - camPos.field_1350), 1f);
                mvp.transform(v);
                // A non-positive w means the point is behind the camera; dividing by it would
                // mirror the marker onto the screen.
                if (v.w <= 0) continue;
                float ndcX = v.x / v.w, ndcY = v.y / v.w;
                // NDC runs from -1 to 1 and y is flipped because screen y grows downward. On a
                // 1920x1080 framebuffer, NDC (0,0) maps to (960,540) and ndcY = 1 maps to sy = 0
                // at the top.
                p.sx = (ndcX * 0.5f + 0.5f) * w;
                p.sy = (1f - (ndcY * 0.5f + 0.5f)) * h;
                p.onScreen = true;
            }
        });

        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            if (!ServerGuard.isAllowed()) return;
            // Markers are not drawn while a screen (field_1755) is open.
            if (mc.field_1755 != null) return;
            if (!ModConfig.get().partyPingEnabled || pings.isEmpty()) return;
            renderMarkers(g, mc);
        });
    }

    /**
     * The relay map is the source of truth: local entries missing from it are dropped, and the
     * rest are rebuilt from it every tick.
     */
    private static void syncFromRelay(class_310 client, ModConfig config, long now, long ttl) {
        Map<String, PartyRelayClient.PingMsg> relay = PartyRelayClient.pings();
        // With no player, self is empty, so no sender matches and every new ping sounds.
        String self = client.field_1724 != null ? client.field_1724.method_7334().getName() : "";
        // Remove local pings no longer in relay
        pings.keySet().removeIf(k -> !relay.containsKey(k));
        for (PartyRelayClient.PingMsg pm : relay.values()) {
            // A ping that arrived longer ago than the lifetime has expired; it stays gone (and
            // silent) while the relay still holds it.
            if (now - pm.ts > ttl) continue;
            String key = pm.username.toLowerCase();
            ActivePing existing = pings.get(key);
            // A ping counts as new only if none was stored for that sender or its coordinates
            // moved. A resend to the same block, or a change of dimension or block name alone,
            // stays silent.
            boolean isNew = existing == null || existing.x != pm.x || existing.y != pm.y || existing.z != pm.z;
            // Each entry keeps the time the ping (or its resend) arrived, so expiry removes it
            // partyPingDurationSeconds after that.
            pings.put(key, new ActivePing(pm.username, pm.x, pm.y, pm.z, pm.dim, pm.block, pm.ts));
            // The sender's own ping is skipped here because tryPing already played the sound
            // locally.
            if (isNew && !pm.username.equalsIgnoreCase(self)) {
                playPingSound(client, config);
            }
        }
    }

    private static void renderMarkers(class_332 g, class_310 mc) {
        double guiScale = mc.method_22683().method_4495();
        class_243 eye = mc.field_1724.method_33571();
        int lineH = mc.field_1772.field_2000;

        for (ActivePing p : pings.values()) {
            if (!p.onScreen) continue;
            // Converts framebuffer pixels to GUI coordinates; for example, sx 960 at GUI scale 2
            // gives gx 480.
            int gx = (int)(p.sx / guiScale);
            int gy = (int)(p.sy / guiScale);
            // method_1028 yields a squared distance, hence the square root. The result is the
            // eye-to-block-centre distance truncated to whole metres.
            int dist = (int) Math.sqrt(eye.method_1028(p.x + 0.5, p.y + 0.5, p.z + 0.5));
            String l1 = p.username + " • " + dist + "m";
            boolean hasBlock = p.block != null && !p.block.isEmpty();

            // Marker dot
            g.method_25294(gx - 2, gy - 2, gx + 2, gy + 2, 0xFFFFFFFF);
            g.method_25294(gx - 1, gy - 1, gx + 1, gy + 1, 0xFF55AAFF);

            // The labels stack upward from just above the dot. With lineH 9 and a block name, y1 =
            // gy - 22, and the name line sits at gy - 13, ending at gy - 4, just above the dot's
            // top at gy - 2.
            int y1 = gy - 4 - lineH - (hasBlock ? lineH : 0);
            drawCenteredLabel(g, mc, l1, gx, y1, 0xFF55AAFF);
            if (hasBlock) drawCenteredLabel(g, mc, p.block, gx, y1 + lineH, 0xFFAAAAAA);
        }
    }

    private static void drawCenteredLabel(class_332 g, class_310 mc, String text, int cx, int y, int color) {
        // Integer halving, so odd widths lean left by one pixel. The backdrop adds 2 px at each
        // side and 1 px above the text.
        int half = mc.field_1772.method_1727(text) / 2;
        g.method_25294(cx - half - 2, y - 1, cx + half + 2, y + mc.field_1772.field_2000, 0x88000000);
        g.method_51433(mc.field_1772, text, cx - half, y, color, true);
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public static void tryPing(class_310 client) {
        // The checks run in this order: feature, server, player; then party membership; then relay
        // connection. Only the last two explain themselves to the player.
        ModConfig c = ModConfig.get();
        if (!c.partyPingEnabled || !ServerGuard.isAllowed() || client.field_1724 == null) return;
        if (PartyFeature.partyChannelKey() == null) {
            msg(client, "§e[Blockgame+] You're not in a party.");
            return;
        }
        if (!PartyRelayClient.isConnected()) {
            msg(client, "§e[Blockgame+] Party relay offline — pings unavailable.");
            return;
        }
        // Toggle off if already active
        if (myPingActive) {
            myPingActive = false;
            // Clearing sends zero coordinates, empty strings and a false flag instead of a
            // position.
            PartyRelayClient.sendPing(0, 0, 0, "", "", false);
            msg(client, "§e[Blockgame+] Ping cleared.");
            return;
        }

        // Ray-casts up to 200 blocks; any hit that is not a block is refused.
        class_239 hit = client.field_1724.method_5745(200.0, 1f, false);
        if (hit.method_17783() != class_239.class_240.field_1332) {
            msg(client, "§e[Blockgame+] Look at a block to ping.");
            return;
        }
        class_243 loc = hit.method_17784();
        // The hit position is floored to the block coordinate, so negative coordinates round down,
        // e.g. -0.3 becomes -1. A block hit lies on the block's face, so its own position is used.
        int x = (int) Math.floor(loc.field_1352), y = (int) Math.floor(loc.field_1351), z = (int) Math.floor(loc.field_1350);
        String dim = client.field_1687.method_27983().method_29177().method_12832();
        String block = "";
        // A block hit's own block position replaces the floored values, and only then is the block
        // name looked up.
        if (hit instanceof class_3965 bhr) {
            class_2338 bp = bhr.method_17777();
            x = bp.method_10263(); y = bp.method_10264(); z = bp.method_10260();
            try {
                // If the name lookup fails, block stays empty, so the ping still goes out, just
                // without a label.
                block = client.field_1687.method_8320(bp).method_26204().method_9518().getString();
            } catch (Exception ignored) {}
        }

        // The flag is set before sending so the next call takes the clear branch; the sound plays
        // locally because syncFromRelay skips the sender's own pings.
        myPingActive = true;
        PartyRelayClient.sendPing(x, y, z, dim, block, true);
        playPingSound(client, c);
        // Reads, for example, "Pinged Stone at 10 64 -3.", or "Pinged 10 64 -3." when no block
        // name was found.
        msg(client, "§a[Blockgame+] Pinged " + (block.isEmpty() ? "" : block + " at ") + x + " " + y + " " + z + ".");
    }

    private static void playPingSound(class_310 client, ModConfig c) {
        // CUSTOM plays the configured file from the party-sounds folder at volume 1; any other
        // source plays a built-in game sound.
        if (!c.partyPingSound) return;
        if (c.partyPingSoundSource == ModConfig.SoundSource.CUSTOM) {
            Path folder = CustomSoundPlayer.soundDir("party-sounds");
            CustomSoundPlayer.play(folder, c.partyPingSoundFile, 1f);
        } else {
            client.method_1483().method_4873(class_1109.method_4758(class_3417.field_14627, 1f));
        }
    }

    private static void msg(class_310 client, String text) {
        // The true flag shows the text as a brief overlay instead of a chat line.
        if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43470(text), true);
    }
}
