package cody.bgplus.client.community;

import cody.bgplus.client.NetGuard;
import cody.bgplus.client.config.ModConfig;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * WebSocket link to the party relay. Sends this client's health, waypoint ping and buffs, and caches
 * what the relay reports for the other party members.
 *
 * <p>The socket is (re)opened by {@link #update} whenever it is wanted and not connected; a dropped link
 * clears the connection state and is retried on a later {@link #update} call.
 *
 * <p>Incoming {@code health}/{@code snapshot} frames carry an {@code hp}/{@code max}/{@code alive}
 * triple per member, cached here together with the local receive-time. This client only stores what
 * the relay last told it; it does not age entries out.
 */
@Environment(EnvType.CLIENT)
public final class PartyRelayClient {
    private PartyRelayClient() {}

    private static final Gson GSON = new Gson();

    /**
     * These fields are written from the HttpClient completion and listener threads as well as the
     * caller, hence volatile. The flags are separate fields, so they are not updated together
     * atomically.
     */
    private static volatile WebSocket socket;
    private static volatile boolean connected = false;
    private static volatile boolean connecting = false;
    private static volatile long lastAttemptMs = 0;
    private static volatile String helloedChannel = null;
    /** The last queued send on the socket; the next frame waits for it. */
    private static CompletableFuture<?> lastSend = CompletableFuture.completedFuture(null);
    /** lowercased username → {hp, max, alive(1/0), receivedAtMs}. */
    private static final Map<String, double[]> health = new ConcurrentHashMap<>();

    /** lowercased username → latest waypoint ping. */
    private static final Map<String, PingMsg> pings = new ConcurrentHashMap<>();

    /** A member's latest waypoint ping: username as received, coords, dimension, block label,
     *  and the local receive-time. */
    @Environment(EnvType.CLIENT)
    public static final class PingMsg {
        public final String username;
        public final int x, y, z;
        public final String dim, block;
        public final long ts;

        PingMsg(String username, int x, int y, int z, String dim, String block, long ts) {
            this.username = username;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dim = dim;
            this.block = block;
            this.ts = ts;
        }
    }

    /** lowercased username → serialized buff items (JSON strings). */
    private static final Map<String, java.util.List<String>> buffs = new ConcurrentHashMap<>();

    public static boolean isConnected() { return connected; }

    /**
     * This member's cached health {hp, max, alive 1/0, receivedAtMs}, or null if the relay
     * hasn't reported one.
     */
    public static double[] getHealth(String username) { return health.get(username.toLowerCase()); }

    /** Latest waypoint ping per party member, keyed by lowercased username (the live map). */
    public static Map<String, PingMsg> pings() { return pings; }

    /** This member's latest synced buff items (for rendering), or empty. */
    public static java.util.List<String> getBuffs(String username) {
        var b = buffs.get(username.toLowerCase());
        // Returns the stored list itself; List.of() is immutable, so callers must not add to the
        // empty result.
        return b != null ? b : java.util.List.of();
    }

    /**
     * Keeps the socket in line with the current config, channel and token; disconnects when the relay
     * isn't wanted. Safe to call constantly (no-op when already correct).
     */
    public static void update(String channel, String token, String username) {
        ModConfig c = ModConfig.get();
        // A null channel also disables the relay; an empty channel is still accepted.
        boolean want = c.partyRelayEnabled && NetGuard.online()
                && c.partyRelayUrl != null && !c.partyRelayUrl.isBlank()
                && channel != null && token != null && !token.isBlank();

        if (!want) {
            // disconnect also clears every cached member, so turning the relay off drops all party
            // data.
            if (socket != null || connected || connecting) disconnect();
            return;
        }

        if (connected) {
            // A channel change only sends a new hello; data cached from the old channel stays
            // until the relay replaces or removes it.
            if (!channel.equals(helloedChannel)) { // channel changed while connected → re-hello
                helloedChannel = channel;
                sendHello(channel, token, username);
            }
            return;
        }
        if (connecting) return;
        long now = System.currentTimeMillis();
        // Retries are spaced at least 5 s apart from the last attempt, whether that attempt failed
        // or is still pending.
        if (now - lastAttemptMs < 5000) return; // back off retries
        lastAttemptMs = now;
        connect(c.partyRelayUrl, channel, token, username);
    }

    private static void connect(String url, String channel, String token, String username) {
        // Set before the async build so update does not start a second connect while this one
        // runs.
        connecting = true;
        try {
            HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create(url), new Listener())
                    .whenComplete((ws, err) -> {
                        // Runs on a client thread; if disconnect ran meanwhile, a success here
                        // still reconnects, because no cancel is checked.
                        connecting = false;
                        if (err == null && ws != null) {
                            // The socket and connected flag are set before the hello, so send can
                            // find the socket.
                            lastSend = CompletableFuture.completedFuture(null);
                            socket = ws;
                            connected = true;
                            helloedChannel = channel;
                            sendHello(channel, token, username);
                        } else {
                            connected = false;
                            socket = null;
                        }
                    });
        } catch (Exception e) {
            // Covers synchronous failures such as a malformed URL from URI.create; lastAttemptMs
            // already holds the backoff.
            connecting = false;
            connected = false;
        }
    }

    public static void disconnect() {
        // The reference is taken and cleared first, so concurrent senders see null instead of a
        // closing socket.
        WebSocket s = socket;
        socket = null;
        connected = false;
        connecting = false;
        helloedChannel = null;
        health.clear();
        pings.clear();
        buffs.clear();
        // Any failure while closing is ignored; local state is already reset.
        if (s != null) try { s.sendClose(WebSocket.NORMAL_CLOSURE, "bye"); } catch (Exception ignored) {}
    }

    private static void sendHello(String channel, String token, String username) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "hello");
        o.addProperty("token", token);
        o.addProperty("username", username);
        o.addProperty("channel", channel);
        send(o);
    }

    /** Send this client's own health (hp / max-hp / alive) to the relay. */
    public static void sendHealth(int hp, int max, boolean alive) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "health");
        o.addProperty("hp", hp);
        o.addProperty("max", max);
        o.addProperty("alive", alive);
        send(o);
    }

    /** Send this client's own active waypoint to the relay ({@code active=false} clears it). */
    public static void sendPing(int x, int y, int z, String dim, String block, boolean active) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "ping");
        if (active) {
            o.addProperty("x", x); o.addProperty("y", y); o.addProperty("z", z);
            o.addProperty("dim", dim); o.addProperty("block", block != null ? block : "");
            o.addProperty("active", true);
        } else {
            o.addProperty("active", false);
        }
        send(o);
    }

    /** Send this client's buff items to the party. */
    public static void sendBuffs(JsonArray items) {
        if (!connected) return;
        JsonObject o = new JsonObject();
        o.addProperty("type", "buffs");
        o.add("items", items);
        send(o);
    }

    private static synchronized void send(JsonObject o) {
        WebSocket s = socket;
        if (s == null) return;
        // The WebSocket rejects a send while the previous one is pending, so each frame is chained
        // after the last. A failed send is not retried; the frames after it still go.
        String text = GSON.toJson(o);
        lastSend = lastSend.handle((r, e) -> null).thenCompose(v -> s.sendText(text, true));
    }

    @Environment(EnvType.CLIENT)
    private static final class Listener implements WebSocket.Listener {
        /**
         * WebSocket may split a message into fragments; they are joined here until last is true.
         */
        private final StringBuilder buf = new StringBuilder();

        /**
         * Without request(1) the WebSocket delivers no messages; each handled callback asks for
         * one more.
         */
        @Override public void onOpen(WebSocket ws) { ws.request(1); }

        @Override
        public java.util.concurrent.CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            buf.append(data);
            if (last) {
                String msg = buf.toString();
                buf.setLength(0);
                // A malformed frame is dropped silently so one bad message does not stop the
                // listener.
                try { handle(msg); } catch (Exception ignored) {}
            }
            ws.request(1);
            return null;
        }

        @Override
        public java.util.concurrent.CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            // Unlike disconnect, the cached member data is kept after a drop and is refreshed only
            // when the relay sends data again.
            connected = false;
            socket = null;
            helloedChannel = null;
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            connected = false;
            socket = null;
            helloedChannel = null;
        }
    }

    private static void handle(String msg) {
        // A non-object top level makes Gson throw, which is caught in onText.
        JsonObject o = GSON.fromJson(msg, JsonObject.class);
        if (o == null || !o.has("type")) return;
        long now = System.currentTimeMillis();
        switch (o.get("type").getAsString()) {
            case "health" -> {
                if (o.has("username")) storeHealth(o.get("username").getAsString(), o, now);
            }
            case "ping" -> {
                // Returns from handle only; with the switch last, this just skips the frame.
                if (!o.has("username")) return;
                String u = o.get("username").getAsString();
                // A missing active field counts as active, so a ping without it is stored.
                if (o.has("active") && !o.get("active").getAsBoolean()) {
                    pings.remove(u.toLowerCase());
                } else {
                    storePing(u, o, now);
                }
            }
            case "buffs" -> {
                if (o.has("username")) storeBuffs(o.get("username").getAsString(), o);
            }
            case "snapshot" -> {
                if (o.has("health") && o.get("health").isJsonObject()) {
                    JsonObject hm = o.getAsJsonObject("health");
                    // getAsJsonObject throws on a non-object entry, which aborts the rest of the
                    // snapshot, including pings and buffs.
                    for (String user : hm.keySet()) storeHealth(user, hm.getAsJsonObject(user), now);
                }
                if (o.has("pings") && o.get("pings").isJsonObject()) {
                    JsonObject pm = o.getAsJsonObject("pings");
                    for (String user : pm.keySet()) storePing(user, pm.getAsJsonObject(user), now);
                }
                if (o.has("buffs") && o.get("buffs").isJsonObject()) {
                    JsonObject bm = o.getAsJsonObject("buffs");
                    for (String user : bm.keySet()) storeBuffs(user, bm.getAsJsonObject(user));
                }
            }
            case "leave" -> {
                if (o.has("username")) {
                    String u = o.get("username").getAsString().toLowerCase();
                    health.remove(u); pings.remove(u); buffs.remove(u);
                }
            }
            default -> {}
        }
    }

    private static void storeBuffs(String user, JsonObject o) {
        java.util.List<String> list = new java.util.ArrayList<>();
        if (o.has("items") && o.get("items").isJsonArray()) {
            // Each item is kept as its JSON text, so a string item keeps its quotes.
            for (com.google.gson.JsonElement el : o.getAsJsonArray("items")) list.add(el.toString());
        }
        // Replaces the previous list; a message without items clears this member's buffs.
        buffs.put(user.toLowerCase(), list);
    }

    private static void storePing(String user, JsonObject o, long now) {
        // Missing coordinates default to 0 and missing text to an empty string; a wrong type
        // throws.
        int x = o.has("x") ? o.get("x").getAsInt() : 0;
        int y = o.has("y") ? o.get("y").getAsInt() : 0;
        int z = o.has("z") ? o.get("z").getAsInt() : 0;
        String dim = o.has("dim") ? o.get("dim").getAsString() : "";
        String block = o.has("block") ? o.get("block").getAsString() : "";
        // The key is lowercased, but PingMsg keeps the name as it was received, for display.
        pings.put(user.toLowerCase(), new PingMsg(user, x, y, z, dim, block, now));
    }

    private static void storeHealth(String user, JsonObject h, long now) {
        float hp = h.has("hp") ? h.get("hp").getAsFloat() : 0f;
        float max = h.has("max") ? h.get("max").getAsFloat() : 0f;
        // A missing alive field counts as alive; it is stored as 1 or 0.
        boolean alive = !h.has("alive") || h.get("alive").getAsBoolean();
        health.put(user.toLowerCase(), new double[] {hp, max, alive ? 1f : 0f, now});
    }
}
