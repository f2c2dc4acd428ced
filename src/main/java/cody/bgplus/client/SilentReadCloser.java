package cody.bgplus.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2815;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/**
 * Closes a requested container by sending a close packet for it, without touching the screen.
 *
 * <p>After {@link #requestClose} the close waits at least {@code MIN_DELAY_MS}, then happens once the
 * player has stopped using blocks/entities for {@code QUIET_MS}, or at the latest after
 * {@code GIVE_UP_MS}. If another container is opened meanwhile, the request is dropped.
 */
@Environment(EnvType.CLIENT)
public final class SilentReadCloser {
    private SilentReadCloser() {}

    @Environment(EnvType.CLIENT)
    private record Pending(int containerId, long requestedMs) {}

    /**
     * Only one request is held at a time; a newer requestClose replaces an older one, whose
     * container then never gets a close packet.
     */
    private static volatile Pending pending = null;
    /** Updated by the use-hooks below; {@code 0} = no world interaction since start. */
    private static volatile long lastUseMs = 0;

    /** Minimum delay (ms) before any close. */
    private static final long MIN_DELAY_MS = 100;
    /** Quiet period (ms) without block/entity use before the container is closed. */
    private static final long QUIET_MS = 800;
    /** Absolute cap (ms) from {@link #requestClose} to force-close, even without a quiet period. */
    private static final long GIVE_UP_MS = 2500;

    /** Registers the container id to be closed by the tick handler. */
    public static void requestClose(int containerId) {
        pending = new Pending(containerId, System.currentTimeMillis());
    }

    public static void register() {
        UseBlockCallback.EVENT.register((class_1657 player, class_1937 level, class_1268 hand, class_3965 hit) -> {
            // Only the client-side world updates the timestamp, so server-side invocations in the
            // same process do not count as player use.
            if (level.method_8608()) lastUseMs = System.currentTimeMillis();
            // Returning the pass result lets the interaction continue normally; these hooks only
            // record the time.
            return class_1269.field_5811;
        });
        UseEntityCallback.EVENT.register((class_1657 player, class_1937 level, class_1268 hand, class_1297 entity, class_3966 hit) -> {
            if (level.method_8608()) lastUseMs = System.currentTimeMillis();
            return class_1269.field_5811;
        });
        ClientTickEvents.END_CLIENT_TICK.register(SilentReadCloser::tick);
    }

    private static void tick(class_310 mc) {
        var p = pending;
        if (p == null) return;
        // Without a player, such as after a disconnect, the request is dropped instead of being
        // kept for a later world.
        if (mc.field_1724 == null) { pending = null; return; }
        int cur = mc.field_1724.field_7512.field_7763;
        // Id 0 is treated as no container open, which keeps the request alive. Any other id that
        // differs from the requested one cancels it.
        if (cur != 0 && cur != p.containerId) { pending = null; return; } // a different container opened
        long now = System.currentTimeMillis();
        if (now - p.requestedMs < MIN_DELAY_MS) return;
        // With lastUseMs still 0, the player counts as quiet at once.
        boolean quiet = now - lastUseMs >= QUIET_MS;
        // Example: requested at t=0 with the last use at t=2000, it closes at t=2500 through the
        // give-up cap rather than waiting until t=2800.
        if (!quiet && now - p.requestedMs < GIVE_UP_MS) return;
        // Close only the requested container.
        mc.field_1724.field_3944.method_52787(new class_2815(p.containerId));
        // Clears only if no new request arrived during this tick, so a request made concurrently
        // is not lost.
        if (pending == p) pending = null;
    }
}
