package cody.bgplus.client.help;

import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.map.MinimapFeature;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Registry mapping anchor IDs to screen rectangles. Each registered fn returns a fresh
 * {@code [x, y, w, h]} computed from the config and the current window size.
 *
 * <p>Looking up an unknown ID returns null.
 */
@Environment(EnvType.CLIENT)
public final class HelpAnchors {

    private HelpAnchors() {}

    @Environment(EnvType.CLIENT)
    public interface BoundsFn { int[] bounds(class_310 mc, ModConfig cfg); }

    private static final Map<String, BoundsFn> ANCHORS = new HashMap<>();

    static {
        // Built-in widget anchors. Sizes approximate the widgets' rendered layout.
        register("coin", (mc, cfg) -> {
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            // Scale is clamped to at least 0.5 so a tiny or zero setting still yields a visible
            // rectangle.
            float scale = Math.max(0.5f, cfg.widgetScale);
            // Widget positions are stored as fractions of the scaled window size, e.g. 0.5 on a
            // 480-wide window gives x 240.
            int x = (int) (cfg.balanceWidgetX * sw);
            int y = (int) (cfg.balanceWidgetY * sh);
            // Width is measured on a sample balance string, so it approximates the widget rather
            // than matching the real text.
            int w = (int)(mc.field_1772.method_1727("Balance: 2,072.53$") * scale) + 4;
            int h = (int)(mc.field_1772.field_2000 * 3.2f * scale);
            // Minimum size of 70 by 20 keeps the highlight usable at small scales.
            return new int[]{x - 2, y - 2, Math.max(70, w), Math.max(20, h)};
        });
        register("minimap", (mc, cfg) -> MinimapFeature.getWidgetBounds(mc, cfg));
        register("actionbar", (mc, cfg) -> {
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            float s = Math.max(0.5f, cfg.actionBarScale);
            int w = (int)(mc.field_1772.method_1727("\u2764 121/121  \uD83C\uDF56 20/20  \uD83E\uDDEA 20/20") * s) + 6;
            int h = (int)(mc.field_1772.field_2000 * s) + 6;
            return new int[]{(int)(cfg.actionBarWidgetX * sw) - 2, (int)(cfg.actionBarWidgetY * sh) - 2, w, h};
        });
        register("party", (mc, cfg) -> {
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            float s = Math.max(0.5f, cfg.partyWidgetScale);
            return new int[]{(int)(cfg.partyWidgetX * sw), (int)(cfg.partyWidgetY * sh),
                (int)(106f * s), (int)(34f * s)};
        });
        register("xp", (mc, cfg) -> {
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            float s = Math.max(0.5f, cfg.xpTrackerWidgetScale);
            return new int[]{(int)(cfg.xpTrackerWidgetX * sw), (int)(cfg.xpTrackerWidgetY * sh),
                (int)(114f * s), (int)((mc.field_1772.field_2000 * 2 + 14) * s)};
        });
    }

    /** Register (or override) an anchor lookup. */
    public static void register(String id, BoundsFn fn) { ANCHORS.put(id, fn); }

    /** Resolve an anchor to a fresh {@code [x,y,w,h]}, or null if unknown or the lookup fails. */
    public static int[] bounds(String id, class_310 mc, ModConfig cfg) {
        if (id == null) return null;
        BoundsFn fn = ANCHORS.get(id);
        if (fn == null) return null;
        // Any exception from a lookup yields null, the same as an unknown id.
        try { return fn.bounds(mc, cfg); } catch (Exception ignored) { return null; }
    }
}
