package cody.bgplus.client.help;

import cody.bgplus.client.config.ModConfig;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * <b>Hardcoded</b> example visuals for help topics.
 *
 * <p>These visuals are deliberately stylized approximations of the real
 * widgets, drawn with fake data.</p>
 *
 * <p>To add a new hardcoded demo, call {@link #register(String, DemoFn)}
 * with a key and a {@link DemoFn} that paints one frame.</p>
 *
 * <p>Demo functions receive the live {@link ModConfig} so they can read the
 * same scale values the real widget uses. The {@code anchor} array holds
 * the screen position of the demo slot ({@code anchor[0]}, {@code anchor[1]})
 * and its size ({@code anchor[2]}).</p>
 */
@Environment(EnvType.CLIENT)
public final class HelpDemos {
    private HelpDemos() {
    }

    /** One hardcoded example visual: paints a single frame at the given anchor. */
    @Environment(EnvType.CLIENT)
    public interface DemoFn {
        void render(class_332 context,
                    class_310 client,
                    ModConfig cfg,
                    int[] anchor,
                    long elapsedMs);
    }

    private static final Map<String, DemoFn> DEMOS = new HashMap<>();

    static {
        // ── Balance / Coin ────────────────────────────────────────
        // Demonstrates a numeric readout with +delta indicator and a
        // rolling-rate estimate.
        register("coin", (context, client, cfg, anchor, elapsed) -> {
            class_327 font = client.field_1772;
            class_4587 pose = context.method_51448();
            pose.method_22903();
            pose.method_46416(anchor[0] + 2, anchor[1] + 2, 0.0f);
            // The scale is clamped to at least 0.5 so a zero or negative config value cannot
            // shrink the demo away or mirror it.
            float s = Math.max(0.5f, cfg.widgetScale);
            pose.method_22905(s, s, 1.0f);
            int lh = font.field_2000;
            int w = font.method_1727("Balance: 2,072.53$");
            // The backdrop covers three text lines plus 2 px of padding on each side.
            context.method_25294(-2, -2, w + 2, lh * 3 + 2, 0x90000000);
            // The "+N coin" counter steps up every 22 ms and wraps at 60.
            int change = (int) ((elapsed / 22) % 60);
            boolean flashing = change > 0 && (elapsed / 22) % 60 != 0;
            context.method_51433(font, "Balance: §e2,072.53$", 0, 0, 0xFFFFFFFF, true);
            context.method_51433(font, "§a+" + change + " coin", 0, lh + 1, 0xFF55FF55, true);
            context.method_51433(font, "§7~936 coins/hr", 0, lh * 2 + 2, 0xFFAAAAAA, true);
            pose.method_22909();
        });
        // ── Action bar ────────────────────────────────────────────
        // Demonstrates a single-line HUD readout with heart, food and potion icons.
        register("actionbar", (context, client, cfg, anchor, elapsed) -> {
            class_327 font = client.field_1772;
            class_4587 pose = context.method_51448();
            pose.method_22903();
            pose.method_46416(anchor[0] + 2, anchor[1] + 2, 0.0f);
            float s = Math.max(0.5f, cfg.actionBarScale);
            pose.method_22905(s, s, 1.0f);
            int w = font.method_1727("❤ 121/121  🍖 20/20  🧪 20/20");
            context.method_25294(-2, -2, w + 2, font.field_2000 + 2, 0x90000000);
            // Heart colour alternates every half second.
            String heart = (elapsed / 500) % 2 == 0 ? "§c❤" : "§4❤";
            context.method_51433(font, heart + " §f121/121  §6🍖 §f20/20  §b🧪 §f20/20",
                    0, 0, 0xFFFFFFFF, true);
            pose.method_22909();
        });
        // ── Minimap ───────────────────────────────────────────────
        // Shows what the minimap window looks like: square, fake tiles, player arrow, N-indicator.
        register("minimap", (context, client, cfg, anchor, elapsed) -> {
            // The size is at least 40 px, so fixed insets such as sz - 8 stay positive. At sz = 40
            // the first grass tile spans 6..20.
            int x = anchor[0], y = anchor[1], sz = Math.max(40, anchor[2]);
            context.method_25294(x, y, x + sz, y + sz, 0xFF12241A);
            // Fake map tiles (grass, water and stone).
            context.method_25294(x + sz / 6, y + sz / 6, x + sz / 2, y + sz / 2, 0xFF2F6B3A);
            context.method_25294(x + sz / 2, y + sz / 8, x + sz - 6, y + sz / 3, 0xFF24507A);
            context.method_25294(x + 8, y + sz / 2, x + sz / 3, y + sz - 8, 0xFF6B6B6B);
            context.method_25294(x + sz / 2, y + sz / 2, x + sz - 8, y + sz - 8, 0xFF2F6B3A);
            // Player arrow at center + a small north indicator.
            int cx = x + sz / 2;
            int cy = y + sz / 2;
            context.method_25294(cx - 1, cy - 4, cx + 1, cy + 3, 0xFFFF3030);
            context.method_25294(cx - 3, cy,     cx + 3, cy + 2, 0xFFFF3030);
            context.method_51433(client.field_1772, "§fN", cx - 3, y + 2, 0xFFFFFFFF, true);
        });
        // ── Party ─────────────────────────────────────────────────
        // Demonstrates the multi-row player-list HUD: 2 fake members with HP bars.
        register("party", (context, client, cfg, anchor, elapsed) -> {
            class_327 font = client.field_1772;
            class_4587 pose = context.method_51448();
            pose.method_22903();
            pose.method_46416(anchor[0], anchor[1], 0.0f);
            float s = Math.max(0.5f, cfg.partyWidgetScale);
            pose.method_22905(s, s, 1.0f);
            String[] names = {"Steve", "Alex"};
            int[]   hp    = {100, 58};
            // The fixed backdrop, 108×36 px before scaling, fits two 16 px rows.
            context.method_25294(-2, -2, 106, 34, 0x80000000);
            for (int i = 0; i < names.length; i++) {
                int row = i * 16;
                // Skin slot (a colored cube) + name + HP bar.
                context.method_25294(0, row, 11, row + 11, 0xFF3A3A3A);
                context.method_25294(1, row + 1, 10, row + 10, 0xFF9A7B5A);
                context.method_51433(font, "§f" + names[i], 14, row, 0xFFFFFFFF, true);
                // Integer math: 88 * 58 / 100 = 51 px filled for Alex, and 88 px for Steve at 100.
                int bw = 88, fw = bw * hp[i] / 100;
                context.method_25294(14, row + 10, 14 + bw, row + 13, 0xFF400000);
                context.method_25294(14, row + 10, 14 + fw, row + 13, 0xFF44DD44);
            }
            pose.method_22909();
        });
        // ── XP tracker ────────────────────────────────────────────
        // Demonstrates a progress-bar HUD: skill, level, bar and percentage.
        register("xp", (context, client, cfg, anchor, elapsed) -> {
            class_327 font = client.field_1772;
            class_4587 pose = context.method_51448();
            pose.method_22903();
            pose.method_46416(anchor[0], anchor[1], 0.0f);
            float s = Math.max(0.5f, cfg.xpTrackerWidgetScale);
            pose.method_22905(s, s, 1.0f);
            int h = font.field_2000 * 2 + 10;
            context.method_25294(-2, -2, 110 + 4, h + 4, 0x90000000);
            context.method_51433(font, "§bMining §7Lv §f47", 0, 0, 0xFFFFFFFF, true);
            // Fake climbing progress bar.
            float p = ((elapsed / 40.0f) % 100.0f) / 100.0f;
            int bw = 108;
            int by = font.field_2000 + 2;
            context.method_25294(0, by, bw, by + 4, 0xFF202020);
            context.method_25294(0, by, (int) (bw * p), by + 4, 0xFF55CCFF);
            context.method_51433(font, "§7" + (int) (p * 100) + "%", 0, by + 6, 0xFFAAAAAA, true);
            pose.method_22909();
        });
    }

    /** Register a hardcoded demo for {@code key}. Later registrations override. */
    public static void register(String key, DemoFn fn) {
        // Not synchronized, and DEMOS is a plain HashMap, so registration from another thread
        // while rendering is unguarded.
        DEMOS.put(key, fn);
    }

    /**
     * Render the hardcoded demo for {@code key} at {@code anchor},
     * or nothing if none is registered.
     *
     * @param key       the demo key
     * @param context   the GUI draw context
     * @param client    the Minecraft client (for fonts)
     * @param cfg       the live config (scales)
     * @param anchor    position and size of the demo slot
     * @param elapsedMs elapsed milliseconds (drives animations)
     */
    public static void render(String key, class_332 context,
                              class_310 client, ModConfig cfg,
                              int[] anchor, long elapsedMs) {
        // A missing key or anchor draws nothing; a demo reads anchor[0..2], so the array must hold
        // at least three values.
        if (key == null || anchor == null) return;
        DemoFn fn = DEMOS.get(key);
        if (fn == null) return;
        // Only exceptions are swallowed. Errors still propagate, and whatever was already drawn in
        // the frame stays.
        try {
            fn.render(context, client, cfg, anchor, elapsedMs);
        } catch (Exception ignored) {
            // never let a broken demo crash the help screen
        }
    }
}
