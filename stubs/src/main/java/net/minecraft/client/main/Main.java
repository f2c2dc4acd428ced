/*
 * Stand-in for the game client's launcher: the host that starts and drives the mod here.
 * Started with --gameDir DIR, it makes the client (1280x720 at GUI scale 2), loads every
 * fabric.mod.json on the class path and calls each entrypoints.client class, then reads command
 * lines (from standard input, or from a test through run) and prints what the game would show.
 */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.joml.Matrix4f;

public final class Main {
    private static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());
    private static boolean echo;
    private static class_310 client;

    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource() {
        @Override public void sendFeedback(class_2561 message) { print("[chat] " + printable(message)); }
    };
    private int mouseX, mouseY;

    private Main() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        // Only --gameDir is read and any other argument is ignored, while the game's launcher
        // parses its whole option set.
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        echo = true;
        Main host = start(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Command lines come from standard input until it closes, where the game's launcher opens
        // a window and runs its game loop.
        for (String line; (line = in.readLine()) != null; ) host.exec(line);
        System.exit(0);
    }

    /** Makes the client in {@code gameDir} and starts every mod on the class path. Once per process. */
    public static Main start(Path gameDir) throws Exception {
        Files.createDirectories(gameDir);
        Set<String> ids = new HashSet<>();
        List<String> entrypoints = new ArrayList<>();
        // Mods are found by scanning fabric.mod.json on the class path, and only the id and client
        // entrypoints are read, a job Fabric Loader does with dependency checks in the game.
        Enumeration<URL> found = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            try (var r = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                ids.add(mod.get("id").getAsString());
                JsonObject eps = mod.getAsJsonObject("entrypoints");
                if (eps != null && eps.has("client")) for (JsonElement e : eps.getAsJsonArray("client")) entrypoints.add(e.getAsString());
            }
        }
        new FabricLoader(gameDir.toAbsolutePath(), ids);
        client = new class_310();
        for (String cls : entrypoints) {
            ((ClientModInitializer) Class.forName(cls).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        Main host = new Main();
        // Registry access is passed as null, where Fabric passes the game's registry access.
        ClientCommandRegistrationCallback.EVENT.invoker().register(host.commands, null);
        return host;
    }

    /** Runs the command lines and returns the lines printed meanwhile. */
    public List<String> run(String... lines) throws Exception {
        int from = OUTPUT.size();
        for (String line : lines) exec(line);
        synchronized (OUTPUT) { return new ArrayList<>(OUTPUT.subList(from, OUTPUT.size())); }
    }

    public static void print(String line) {
        OUTPUT.add(line);
        if (echo) System.out.println(line);
    }

    /** The text without colour codes. */
    public static String plain(String text) { return text.replaceAll("\u00a7.", ""); }

    /** A chat text as printed: plain, each clickable part followed by {run: /command}. */
    public static String printable(class_2561 text) {
        if (!(text instanceof class_5250 t)) return plain(text.getString());
        StringBuilder sb = new StringBuilder(plain(t.content()));
        for (class_2561 s : t.siblings()) sb.append(printable(s));
        class_2558 click = t.style().clickEvent();
        if (click != null && click.action() == class_2558.class_2559.field_11750) sb.append("{run: ").append(click.value()).append('}');
        return sb.toString();
    }

    /** Fires the disconnect event, then drops player, world, connection and screen. */
    public static void leave() {
        if (client.connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection, client);
        client.field_1724 = null;
        client.field_1687 = null;
        client.connection = null;
        client.serverEntry = null;
        if (client.field_1755 != null) client.method_1507(null);
    }

    public void exec(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        class_746 p = client.field_1724;
        class_437 screen = client.field_1755;
        switch (a[0]) {
            case "join" -> {
                class_634 conn = new class_634();
                client.connection = conn;
                client.serverEntry = new class_642(a[2], a[2]);
                client.field_1687 = new class_638(a[3]);
                client.field_1724 = new class_746(new GameProfile(UUID.nameUUIDFromBytes(a[1].getBytes(StandardCharsets.UTF_8)), a[1]), conn);
                client.field_1724.method_5808(0, 64, 0, 0, 0);
                // The packet sender is null here, while Fabric passes a real sender.
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(conn, null, client);
            }
            case "leave" -> leave();
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) {
                    client.runTasks();
                    // Only the end-of-tick event fires, while Fabric also fires a start-of-tick
                    // event each tick.
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }
            }
            case "wait" -> {
                Thread.sleep(Long.parseLong(a[1]));
                client.runTasks();
            }
            case "pos" -> p.method_5808(d(a[1]), d(a[2]), d(a[3]), a.length > 4 ? (float) d(a[4]) : p.method_36454(),
                    a.length > 5 ? (float) d(a[5]) : p.method_36455());
            case "health" -> p.setHealth((float) d(a[1]), (float) d(a[2]), a.length > 3 && a[3].equals("dead"));
            case "look" -> {
                if (a[1].equals("none")) { p.lookHit = null; return; }
                class_2338 pos = new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                client.field_1687.setBlock(pos, String.join(" ", Arrays.copyOfRange(a, 4, a.length)));
                // the ray meets the block on its top face, as when looking down at it
                p.lookHit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5), pos, false);
            }
            case "biome" -> client.field_1687.setBiome(a[1]);
            case "container" -> p.field_7512 = new class_1703(Integer.parseInt(a[1]));
            case "use" -> {
                if (a[1].equals("block")) {
                    class_3965 hit = p.method_5745(5, 1f, false) instanceof class_3965 b ? b : null;
                    // The hit may be null here when nothing is in reach, while Fabric hands this
                    // callback the block actually hit.
                    UseBlockCallback.EVENT.invoker().interact(p, client.field_1687, class_1268.field_5808, hit);
                } else {
                    // A new blank entity is passed as the target, not an entity the player is
                    // looking at.
                    UseEntityCallback.EVENT.invoker().interact(p, client.field_1687, class_1268.field_5808, new class_1297(), null);
                }
            }
            case "key" -> {
                for (class_304 k : KeyBindingHelper.REGISTERED) if (k.method_1431().equals(a[1])) k.press();
            }
            case "cmd" -> {
                try {
                    commands.execute(line.substring(4), source);
                } catch (CommandSyntaxException e) {
                    print("[chat] " + e.getMessage());
                }
            }
            case "size" -> {
                client.method_22683().set(Integer.parseInt(a[1]), Integer.parseInt(a[2]), d(a[3]));
                if (screen != null) screen.method_25423(client, client.method_22683().method_4486(), client.method_22683().method_4502());
            }
            case "mouse" -> { mouseX = Integer.parseInt(a[1]); mouseY = Integer.parseInt(a[2]); }
            case "click" -> {
                mouseX = Integer.parseInt(a[1]); mouseY = Integer.parseInt(a[2]);
                if (screen != null) screen.method_25402(mouseX, mouseY, a.length > 3 ? Integer.parseInt(a[3]) : 0);
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(a[1]); mouseY = Integer.parseInt(a[2]);
                if (screen != null) screen.method_25401(mouseX, mouseY, 0, d(a[3]));
            }
            case "drag" -> {
                if (screen != null) screen.method_25403(d(a[1]), d(a[2]), 0, d(a[3]), d(a[4]));
            }
            case "esc" -> { if (screen != null) screen.method_25419(); }
            case "frame" -> frame(a.length > 1 && a[1].equals("fills"));
            default -> print("[host] unknown command: " + a[0]);
        }
    }

    private void frame(boolean fills) {
        if (client.field_1687 != null && client.field_1724 != null) {
            class_746 p = client.field_1724;
            class_4184 camera = new class_4184(p.method_33571(), p.method_36455(), p.method_36454());
            float aspect = (float) client.method_22683().method_4489() / client.method_22683().method_4506();
            // Field of view and far plane are fixed, where the game takes them from its options
            // and view distance.
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), aspect, 0.05f, 1024f);
            WorldRenderEvents.END.invoker().onEnd(new WorldRenderContext() {
                @Override public class_4184 camera() { return camera; }
                @Override public Matrix4f projectionMatrix() { return projection; }
            });
            // The tick counter is null here, while Fabric passes the frame's counter.
            HudRenderCallback.EVENT.invoker().onHudRender(new class_332(fills), null);
        }
        if (client.field_1755 != null) client.field_1755.method_25394(new class_332(fills), mouseX, mouseY, 0f);
    }

    private static double d(String s) { return Double.parseDouble(s); }
}
