/* Stand-in for the loader API's world render events; only the end of the world pass is used. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<End> END = new Event<>(listeners -> ctx -> {
        for (End l : listeners) l.onEnd(ctx);
    });

    @FunctionalInterface
    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
