/*
 * Stand-in for the game client (one instance): player, world, open screen, font, window, play
 * connection, textures, sounds and the client thread's task queue. The host stand-in
 * (net.minecraft.client.main.Main) drives it.
 */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.main.Main;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final class_1060 textures = new class_1060();
    private final class_1144 sounds = new class_1144();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Host stand-in: the connection and server entry of the joined server, or null. */
    public class_634 connection;
    public class_642 serverEntry;

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        field_1755 = screen;
        if (old != screen) Main.print("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_634 method_1562() { return connection; }

    public class_642 method_1558() { return serverEntry; }

    public class_1060 method_1531() { return textures; }

    public class_1144 method_1483() { return sounds; }

    public void execute(Runnable task) { tasks.add(task); }

    /** Host stand-in: runs the queued client-thread tasks. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }
}
