/*
 * Tests the party relay client end to end, with a RelayServer on a free local port, a raw
 * WebSocket client as the party-mate Alex, and the host driven through run. Tests run in @Order
 * sequence and share static state: the config set in start, the relay and the connected Alex. Each
 * test therefore builds on the ones before it. relayLink leaves a fresh Alex in place for pingKey,
 * and serverGuard relies on a ping that the relay still holds. Standard error is copied into log
 * so that tests can check logged messages.
 */
package cody.bgplus;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.community.PartyRelayClient;
import cody.bgplus.client.config.ModConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.RelayServer;

/** Party relay and pings: the relay stand-in on 127.0.0.1, a plain WebSocket client as the party-mate Alex. */
@TestMethodOrder(OrderAnnotation.class)
class PartyTest extends HostTest {
    /**
     * JOIN joins as Steve on a server that allowedServers permits, in dimension resource, and KEY
     * presses the ping key binding.
     */
    static final String JOIN = "join Steve play.example.net resource", KEY = "key key.bgplus.ping";
    /**
     * Receives every byte written to System.err once start has swapped in the tee, and is reset
     * before checks that need only fresh output.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static RelayServer relay;
    static Mate alex;

    /** Alex in channel crew; the frames the relay passes to him are queued. */
    static class Mate implements WebSocket.Listener {
        /**
         * Whole frames are added here on the WebSocket thread and drained by next with a timeout.
         */
        final BlockingQueue<JsonObject> got = new LinkedBlockingQueue<>();
        /**
         * A text message can arrive in several parts, which are collected here until the part
         * marked last.
         */
        final StringBuilder buf = new StringBuilder();
        final WebSocket ws;

        /**
         * The hello uses the token the relay was started with. Waiting for the snapshot means the
         * relay has registered Alex before the constructor returns.
         */
        Mate() throws Exception {
            ws = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://127.0.0.1:" + relay.getPort()), this).get(5, TimeUnit.SECONDS);
            send("{type:'hello',token:'tok',username:'Alex',channel:'crew'}");
            next("snapshot");
        }

        @Override
        public CompletionStage<?> onText(WebSocket w, CharSequence d, boolean last) {
            buf.append(d);
            if (last) { got.add(JsonParser.parseString(buf.toString()).getAsJsonObject()); buf.setLength(0); }
            // The listener asks for one more message after each part, or no further messages would
            // be delivered.
            w.request(1);
            return null;
        }

        /**
         * join blocks until the frame is sent, so Alex's frames leave in call order.
         */
        void send(String json) { ws.sendText(json, true).join(); }

        void ping(int z, String block) { send("{type:'ping',x:0,y:64,z:" + z + ",dim:'resource',block:'" + block + "'}"); }

        /** The next frame of that type (others are skipped). */
        JsonObject next(String type) throws Exception {
            // Each poll waits up to 3 s, and frames of other types are thrown away, so a later
            // next call will not see them.
            for (JsonObject f; (f = got.poll(3, TimeUnit.SECONDS)) != null; ) if (type.equals(f.get("type").getAsString())) return f;
            return fail("no " + type + " frame");
        }
    }

    @BeforeAll
    static void start() throws Exception {
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            // Each byte goes both to log and to the real stream, so output stays visible while
            // being captured.
            @Override public void write(int b) { log.write(b); err.write(b); }
        }, true));
        // Port 0 lets the system pick a free port, and only the token given here is accepted, as
        // the wrong-token case in relayLink shows.
        relay = RelayServer.start(0, "tok");
        // Running no lines starts the host, so the config exists before it is changed below.
        run();
        ModConfig c = ModConfig.get();
        c.partyRelayUrl = "ws://127.0.0.1:" + relay.getPort();
        // The padded name is still expected to match Alex's channel crew, since his frames reach
        // Steve.
        c.partyChannel = " crew ";
        c.partyPingEnabled = true;
        c.setupPromptShown = true;
        c.allowedServers = new ArrayList<>(List.of("example.net"));
    }

    /** Ticks 50 ms apart until cond holds (fails after ms); returns what was printed meanwhile. */
    static List<String> until(BooleanSupplier cond, long ms) throws Exception {
        List<String> out = new ArrayList<>();
        // The condition is checked before any tick, so if it already holds the result is empty.
        // Otherwise each round waits 50 ms and ticks, and the loop fails once ms has passed.
        for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); out.addAll(run("wait 50", "tick"))) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
        return out;
    }

    static List<String> tickUntil(long t) throws Exception {
        // The timeout leaves 1 s of margin past t. For example, t = now + 4000 gives a limit of
        // 5000 ms.
        return until(() -> System.currentTimeMillis() > t, t - System.currentTimeMillis() + 1000);
    }

    /** The actionbar lines printed by the command lines, without the prefix. */
    static String bar(String... cmds) throws Exception {
        // Several actionbar lines are joined with "|", so an extra message makes the comparison
        // fail.
        return String.join("|", lines(run(cmds), "[actionbar] ")).replace("[actionbar] [Blockgame+] ", "");
    }

    /** The frame's values for those keys, space-separated. */
    static String f(JsonObject o, String... keys) {
        return String.join(" ", Arrays.stream(keys).map(k -> o.get(k).getAsString()).toList());
    }

    @Test @Order(1)
    void relayLink() throws Exception {
        ModConfig c = ModConfig.get();
        alex = new Mate();
        alex.send("{type:'health',hp:7,max:20,alive:false}");
        alex.ping(3, "Stone");
        alex.send("{type:'buffs',items:['Haste']}");
        // Offline mode must keep the client from connecting, however many ticks pass.
        c.offlineMode = true;
        c.partyRelayToken = "tok";
        run(JOIN, "tick", "wait 300", "tick");
        assertFalse(PartyRelayClient.isConnected(), "offline mode");
        c.offlineMode = false;
        c.partyRelayToken = "bad";
        run("tick", "wait 300", "tick", "wait 300", "tick");
        assertFalse(PartyRelayClient.isConnected(), "wrong token");

        c.partyRelayToken = "tok"; // the next attempt comes 5 s after the last
        until(() -> !PartyRelayClient.getBuffs("Alex").isEmpty(), 7000); // the snapshot
        // getHealth gives hp, max, alive as 1 or 0, and the arrival time in ms. Here alive:false
        // gives 0.
        assertArrayEquals(new double[] {7, 20, 0}, Arrays.copyOf(PartyRelayClient.getHealth("Alex"), 3));
        // Pings are keyed by the lower-cased name, while getBuffs takes the name as sent.
        PartyRelayClient.PingMsg p = PartyRelayClient.pings().get("alex");
        assertEquals("0 64 3 resource Stone", p.x + " " + p.y + " " + p.z + " " + p.dim + " " + p.block);
        // Each buff is kept as the JSON text of its element, so a string item keeps its quotes.
        assertEquals(List.of("\"Haste\""), PartyRelayClient.getBuffs("Alex"));
        run("tick");
        // Steve's first tick after connecting reports his own full health.
        assertEquals("Steve 20 20 true", f(alex.next("health"), "username", "hp", "max", "alive"));
        run("health 12 20", "tick");
        assertEquals("Steve 12 20 true", f(alex.next("health"), "username", "hp", "max", "alive"));

        long sent = System.currentTimeMillis();
        // The health and ping frames go out before the buffs frame on the same socket. Waiting for
        // the buffs therefore covers all three, and the missing alive field is read as 1.
        alex.send("{type:'health',hp:9,max:20}");
        alex.ping(6, "Dirt");
        alex.send("{type:'buffs',items:[{id:'speed'}]}");
        until(() -> PartyRelayClient.getBuffs("Alex").equals(List.of("{\"id\":\"speed\"}")), 3000);
        double[] h = PartyRelayClient.getHealth("Alex");
        assertArrayEquals(new double[] {9, 20, 1}, Arrays.copyOf(h, 3));
        assertTrue(h[3] >= sent && h[3] <= System.currentTimeMillis(), "the time it arrived, to the ms");
        assertEquals("Dirt", PartyRelayClient.pings().get("alex").block);

        JsonArray items = new JsonArray();
        items.add("Regen");
        PartyRelayClient.sendBuffs(items);
        assertEquals("[\"Regen\"]", alex.next("buffs").get("items").toString());
        // a frame sent while a big one is still going out waits for it: here the relay stalls on
        // its lock, so the big frame stays pending
        JsonArray many = new JsonArray();
        for (int i = 0; i < 1000000; i++) many.add("Regen " + i);
        Field lock = RelayServer.class.getDeclaredField("lock");
        lock.setAccessible(true);
        // Holding the relay's lock by reflection stalls it. Health 3 goes first, then the
        // one-million-item buffs after 200 ms, then health 4. next("buffs") skips health 3, so the
        // health frame read next must be 4, which shows the order was kept.
        synchronized (lock.get(relay)) {
            PartyRelayClient.sendHealth(3, 20, true);
            Thread.sleep(200);
            PartyRelayClient.sendBuffs(many);
            PartyRelayClient.sendHealth(4, 20, true);
        }
        assertEquals(1000000, alex.next("buffs").getAsJsonArray("items").size());
        assertEquals("Steve 4", f(alex.next("health"), "username", "hp"));

        alex.ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join(); // the relay tells Steve: leave
        // When Alex leaves, his health, pings and buffs must all be cleared on Steve's side.
        until(() -> PartyRelayClient.getHealth("Alex") == null && PartyRelayClient.pings().isEmpty()
                && PartyRelayClient.getBuffs("Alex").isEmpty(), 3000);

        alex = new Mate();
        alex.send("{type:'health',hp:5,max:20}");
        until(() -> PartyRelayClient.getHealth("Alex") != null, 3000);
        // Leaving disconnects Steve, clears what he held for Alex, and tells Alex in a leave
        // frame.
        run("leave");
        assertFalse(PartyRelayClient.isConnected());
        assertNull(PartyRelayClient.getHealth("Alex"));
        assertEquals("Steve", f(alex.next("leave"), "username"));
    }

    @Test @Order(2)
    void pingKey() throws Exception {
        ModConfig c = ModConfig.get();
        // An empty channel counts as no party, and the key answers with that message instead of
        // pinging.
        c.partyChannel = "";
        assertEquals("You're not in a party.", bar(JOIN, KEY, "tick"));
        c.partyChannel = "crew";
        c.offlineMode = true;
        assertEquals("Party relay offline — pings unavailable.", bar(KEY, "tick"));
        c.offlineMode = false;
        // The client reconnects after offline mode ends. The retry delay is why 7 s are allowed.
        until(PartyRelayClient::isConnected, 7000);
        assertEquals("Look at a block to ping.", bar("look none", KEY, "tick"));
        assertEquals("Pinged Oak Log at 10 64 5.", bar("look 10 64 5 Oak Log", KEY, "tick"));
        // Pinging a looked-at block sends the block's coordinates and name with active true.
        // Pressing the key again sends active false and clears the ping.
        assertEquals("Steve 10 64 5 resource Oak Log true", f(alex.next("ping"), "username", "x", "y", "z", "dim", "block", "active"));
        assertEquals("Ping cleared.", bar(KEY, "tick"));
        assertEquals("false", f(alex.next("ping"), "active"));
    }

    @Test @Order(3)
    void incomingPings() throws Exception {
        ModConfig c = ModConfig.get();
        c.partyPingDurationSeconds = 2; // counts as 5
        // Steve stands at 0 64 0, so a ping at z 10 is 10 m away and z 20 is 20 m away, as the
        // marker texts show.
        run("pos 0 64 0 0 0");
        long sent = System.currentTimeMillis();
        alex.ping(10, "Oak Log");
        List<String> out = until(() -> PartyRelayClient.pings().containsKey("alex"), 3000);
        long arrived = System.currentTimeMillis();
        out.addAll(run("tick"));
        List<String> marker = List.of("text 277 185 Alex • 10m", "text 286 194 Oak Log");
        // The marker is still drawn 4 s after sending, inside the 5 s life of the ping.
        assertEquals(marker, run("frame"));
        out.addAll(tickUntil(sent + 4000));
        assertEquals(marker, run("frame"));
        out.addAll(tickUntil(arrived + 5300)); // the relay still holds the ping
        out.addAll(run("wait 300", "tick", "wait 300", "tick", "frame"));
        // out holds every tick plus the last frame. Its single sound line means the ping sounded
        // once and the marker was gone from the frame after about 5.3 s.
        assertEquals(List.of("[sound] minecraft:field_14627"), out);

        c.partyPingSoundSource = ModConfig.SoundSource.CUSTOM;
        Path wav = gameDir.resolve("bgplus/party-sounds/ping.wav");
        Files.createDirectories(wav.getParent());
        // Writes 800 silent samples at 8000 Hz, 8-bit mono, which is 0.1 s of audio.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
                AudioFileFormat.Type.WAVE, wav.toFile());
        log.reset();
        alex.ping(20, "Stone");
        out = until(() -> PartyRelayClient.pings().get("alex").z == 20, 3000);
        out.addAll(run("tick", "frame"));
        // With the custom source, no vanilla sound line is printed, and the log must name ping.wav
        // without reporting it missing.
        assertTrue(out.contains("text 283 172 Alex • 20m") && lines(out, "[sound]").isEmpty(), out.toString());
        until(() -> log.toString().contains("custom sound"), 2000);
        assertTrue(log.toString().contains("ping.wav") && !log.toString().contains("missing"), log.toString());
    }

    @Test @Order(4)
    void serverGuard() throws Exception {
        ModConfig c = ModConfig.get();
        c.partyPingSoundSource = ModConfig.SoundSource.VANILLA;
        c.minimapEnabled = true;
        alex.ping(20, "Stone"); // the relay holds it
        // The second host only ends in the allowed name's letters, without a dot before them. It
        // is refused like an unrelated host, with no output, no connection and no ping.
        for (String host : List.of("other.net", "badexample.net")) {
            assertEquals(List.of(), run("leave", "join Steve " + host + " resource", "tick", "wait 400", KEY, "tick", "frame"), host);
            assertFalse(PartyRelayClient.isConnected());
        }
        List<String> out = run("leave", JOIN, "frame");
        assertFalse(out.isEmpty(), "minimap");
        // After rejoining an allowed server, the ping the relay held is delivered and played.
        out = until(() -> PartyRelayClient.pings().containsKey("alex"), 7000);
        out.addAll(run("tick", "frame"));
        assertTrue(out.contains("[sound] minecraft:field_14627") && out.contains("text 283 172 Alex • 20m"), out.toString());

        // With an empty list the key still answers, and more lines are printed than on the refused
        // hosts above.
        c.allowedServers = new ArrayList<>();
        out = run("leave", "join Steve other.net resource", KEY, "tick", "frame");
        assertTrue(out.contains("[actionbar] [Blockgame+] Party relay offline — pings unavailable.") && out.size() > 1, out.toString());
    }
}
