package cody.bgplus.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Registers our GUI screens with Blur+'s force-disabled list so Blur+ leaves them unblurred.
 * The screens are merged into {@code forceDisabledScreens} in {@code blur.json} (matched against the
 * screen's class name), keeping the user's other settings. The file is only written when its
 * contents actually change.
 */
@Environment(EnvType.CLIENT)
public final class BlurCompat {
    private BlurCompat() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Order matters only for output: missing names are appended to the end of forceDisabledScreens
     * in this order. OUR_SCREENS is built from this array, so a screen added here is both excluded
     * from Blur+ and recognised by isOurScreen.
     */
    private static final String[] SCREENS = {
            "cody.bgplus.client.gui.HudLayoutScreen",
            "cody.bgplus.client.gui.StatsScreen",
            "cody.bgplus.client.gui.TeleportMenuScreen",
            "cody.bgplus.client.gui.TeleportEditScreen",
            "cody.bgplus.client.gui.AdminPlayersScreen",
            "cody.bgplus.client.gui.ExploreRejoinScreen",
            "cody.bgplus.client.map.MapScreen",
            "cody.bgplus.client.map.WaypointManagerScreen",
            "cody.bgplus.client.help.HelpScreen",
            "cody.bgplus.client.help.TourOverlay",
            "cody.bgplus.client.notify.NewsScreen",
    };

    /** Class names of our own screens, for quick lookup. Mirrors {@link #SCREENS}. */
    private static final java.util.Set<String> OUR_SCREENS =
            new java.util.HashSet<>(java.util.Arrays.asList(SCREENS));

    /** Whether {@code s} is one of our screens ({@code null}-safe). */
    public static boolean isOurScreen(net.minecraft.class_437 s) {
        // Matches the exact runtime class name, so a subclass or anonymous subclass of one of
        // these screens is not recognised.
        return s != null && OUR_SCREENS.contains(s.getClass().getName());
    }

    /** Mod ids Blur+ may be loaded under. */
    private static final String[] BLUR_MOD_IDS = {"blur", "blur-plus", "blurplus", "blurmod"};

    /** Applies the Blur+ exclusions. */
    public static void ensureExcluded() {
        apply();
    }

    /** Whether Blur+ is installed — by mod id, or by its config class as a fallback. */
    private static boolean blurInstalled() {
        // Any one matching id is enough; the ids are tried in order and the first hit ends the
        // check.
        for (String id : BLUR_MOD_IDS) {
            if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded(id)) return true;
        }
        try {
            // Throwable is caught rather than only ClassNotFoundException, so a linkage or
            // initialisation error while loading the class also counts as not installed.
            Class.forName("eu.midnightdust.blur.config.BlurConfig");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * (Re)apply the Blur+ exclusions on demand. Re-runs the same file patch (safe to repeat: merges
     * and skips entries already present). Returns a human-readable result for the caller to show in
     * chat, telling the player whether the fix landed or was a no-op (Blur+ missing / already
     * configured), and suggesting a restart on a real change.
     */
    public static String reapply() {
        Path cfg = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("blur.json");
        // A present blur.json is taken as proof of Blur+, so the mod check below runs only when
        // the file is missing.
        boolean existed = java.nio.file.Files.exists(cfg);

        // A missing blur.json doesn't by itself mean Blur+ is absent, so confirm the mod itself
        // before concluding there's nothing to do.
        if (!existed && !blurInstalled()) {
            // Same text as the NO_BLUR case below; this early return avoids resolving the path
            // twice for the common absent case.
            return "\u00A7e[Blockgame+] Blur+ not detected \u2014 nothing to fix.";
        }

        // The actual patch. Merges our screens into blur.json (creating the file only if needed) and
        // reports whether anything really changed, so the message stays truthful.
        return switch (apply()) {
            case WROTE ->
                "\u00A7a[Blockgame+] Blur+ updated \u2014 Blockgame+ screens will no longer be blurred. "
                + "\u00A77(Restart or relaunch if any are still blurred.)";
            case UNCHANGED ->
                "\u00A7a[Blockgame+] Blur+ already configured \u2014 Blockgame+ screens are excluded.";
            case NO_BLUR ->
                "\u00A7e[Blockgame+] Blur+ not detected \u2014 nothing to fix.";
            case ERROR ->
                "\u00A7c[Blockgame+] Couldn't update Blur+ config (see log).";
        };
    }

    /** Outcome of {@link #apply()} — wrote / already-fine / Blur+-absent / I/O error. */
    @Environment(EnvType.CLIENT)
    private enum Result { WROTE, UNCHANGED, NO_BLUR, ERROR }

    /** Merge our screens into blur.json, touching the file only when it's absent or missing an entry. */
    private static Result apply() {
        Path cfg = net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("blur.json");
        boolean existed = java.nio.file.Files.exists(cfg);
        // An existing file is always patched, even if Blur+ itself is no longer loaded.
        if (!existed && !blurInstalled()) return Result.NO_BLUR; // Blur+ not installed — nothing to do.
        try {
            JsonObject root;
            if (existed) {
                com.google.gson.JsonElement parsed = JsonParser.parseString(java.nio.file.Files.readString(cfg));
                // A file whose top level is not an object, such as an array or a bare value, is
                // replaced by a fresh object, dropping its contents on write. Malformed JSON
                // instead throws and ends in ERROR without writing.
                root = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } else {
                root = new JsonObject();
            }
            // A forceDisabledScreens value that is not an array is replaced by a new array holding
            // only our screens.
            JsonArray arr = root.has("forceDisabledScreens") && root.get("forceDisabledScreens").isJsonArray()
                    ? root.getAsJsonArray("forceDisabledScreens") : new JsonArray();
            java.util.Set<String> existing = new java.util.HashSet<>();
            // Non-string primitives are kept in the set as their string form; objects and arrays
            // in the list are skipped and never match a screen name.
            for (com.google.gson.JsonElement el : arr) if (el.isJsonPrimitive()) existing.add(el.getAsString());
            boolean changed = false;
            // HashSet.add returns false for names already present, so each screen is appended at
            // most once and a repeat run leaves the array untouched. For example, with 9 of the 11
            // listed, only the 2 missing ones are added.
            for (String s : SCREENS) if (existing.add(s)) { arr.add(s); changed = true; }
            if (changed) {
                // Needed when a fresh array was created above; for an existing array this re-adds
                // the same instance.
                root.add("forceDisabledScreens", arr);
                // The whole file is rewritten with pretty printing, so the user's formatting and
                // key order may change, though their values are kept.
                java.nio.file.Files.writeString(cfg, GSON.toJson(root));
                cody.bgplus.BlockgamePlus.LOGGER.info(
                        "[Blockgame+] Registered HUD Layout editor with Blur+ exclusions ({}).",
                        existed ? "merged" : "created");
                return Result.WROTE;
            }
            return Result.UNCHANGED; // every screen already listed — a rewrite would be a no-op.
        } catch (Exception e) {
            // Any failure in read, parse or write ends up here; a partial write is not rolled
            // back.
            cody.bgplus.BlockgamePlus.LOGGER.warn("[Blockgame+] Could not update Blur+ config: {}", e.getMessage());
            return Result.ERROR;
        }
    }
}
