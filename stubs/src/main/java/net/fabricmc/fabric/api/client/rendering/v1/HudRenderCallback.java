/* Stand-in for the loader API's HUD draw event. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (g, tick) -> {
        for (HudRenderCallback l : listeners) l.onHudRender(g, tick);
    });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
