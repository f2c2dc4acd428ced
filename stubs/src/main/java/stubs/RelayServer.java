// Stand-in for the party relay server the mod's PartyRelayClient talks to: a WebSocket
// server that groups connections into channels, keeps each member's latest health, ping
// and buffs frame, passes them on to the rest of the channel and sends newcomers a snapshot.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class RelayServer extends WebSocketServer {

    /** Frame type relayed and kept -> its key in the snapshot. */
    private static final Map<String, String> KEPT_TYPES = Map.of("health", "health", "ping", "pings", "buffs", "buffs");

    /** What a connection becomes after its hello; attached to the connection. */
    private static final class Member {
        final String username;
        final String channel;
        final Map<String, JsonObject> kept = new HashMap<>(); // frame type -> last relayed frame

        Member(String username, String channel) {
            this.username = username;
            this.channel = channel;
        }
    }

    private final String token; // null: any token is accepted
    private final Map<String, Set<WebSocket>> channels = new HashMap<>();
    private final Object lock = new Object(); // not `this`: WebSocketServer.stop() holds that while it waits
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startFailure;

    public RelayServer(int port, String token) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.token = token;
        setReuseAddr(true);
    }

    /** Starts a relay on 127.0.0.1:port (0 picks a free port, see getPort()) and waits until it listens. */
    public static RelayServer start(int port, String token) throws InterruptedException {
        RelayServer server = new RelayServer(port, token);
        server.start();
        server.started.await();
        if (server.startFailure != null) {
            throw new IllegalStateException("relay could not start", server.startFailure);
        }
        return server;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Nothing until the client says hello.
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        synchronized (lock) {
            handle(conn, frame);
        }
    }

    private void handle(WebSocket conn, JsonObject frame) {
        String type = text(frame, "type");
        if ("hello".equals(type)) {
            hello(conn, frame);
            return;
        }
        Member member = conn.getAttachment();
        if (member == null || !KEPT_TYPES.containsKey(type)) {
            return;
        }
        frame.addProperty("username", member.username);
        if (type.equals("ping") && frame.has("active") && !frame.get("active").getAsBoolean()) {
            member.kept.remove(type);
        } else {
            member.kept.put(type, frame);
        }
        List<WebSocket> others = new ArrayList<>(channels.get(member.channel));
        others.remove(conn);
        broadcast(frame.toString(), others);
    }

    private void hello(WebSocket conn, JsonObject frame) {
        if (token != null && !token.equals(text(frame, "token"))) {
            conn.close(CloseFrame.POLICY_VALIDATION, "bad token");
            return;
        }
        leave(conn);
        Member member = new Member(text(frame, "username"), text(frame, "channel"));
        Set<WebSocket> members = channels.computeIfAbsent(member.channel, c -> new HashSet<>());

        JsonObject snapshot = new JsonObject();
        snapshot.addProperty("type", "snapshot");
        snapshot.add("health", new JsonObject());
        snapshot.add("pings", new JsonObject());
        snapshot.add("buffs", new JsonObject());
        for (WebSocket other : members) {
            Member o = other.getAttachment();
            for (Map.Entry<String, JsonObject> kept : o.kept.entrySet()) {
                snapshot.getAsJsonObject(KEPT_TYPES.get(kept.getKey())).add(o.username, kept.getValue());
            }
        }

        members.add(conn);
        conn.setAttachment(member);
        conn.send(snapshot.toString());
    }

    /** Drops the connection from its channel, if any, and tells the rest of the channel. */
    private void leave(WebSocket conn) {
        Member member = conn.getAttachment();
        if (member == null) {
            return;
        }
        conn.setAttachment(null);
        Set<WebSocket> members = channels.get(member.channel);
        members.remove(conn);
        if (members.isEmpty()) {
            channels.remove(member.channel);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "leave");
        frame.addProperty("username", member.username);
        broadcast(frame.toString(), members);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (lock) {
            leave(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) { // the server itself failed, e.g. the port is taken
            startFailure = ex;
            started.countDown();
        }
        ex.printStackTrace();
    }

    private static String text(JsonObject frame, String key) {
        return frame.has(key) && !frame.get(key).isJsonNull() ? frame.get(key).getAsString() : null;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: RelayServer <port> [token]");
            System.exit(2);
        }
        RelayServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("RelayServer listening on ws://127.0.0.1:" + server.getPort());
    }
}
