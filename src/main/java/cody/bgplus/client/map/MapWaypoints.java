/*
 * Builds the list of map markers for one dimension as immutable Marker records, and supplies the
 * helpers the minimap uses with them: colours per category and a readable biome name. Custom
 * waypoints are kept when their dimension matches; structure points, booty-chest clusters and
 * supply drops are added only for "resource". The minimap then filters the returned markers by
 * hidden category and by the done flag.
 */
package cody.bgplus.client.map;

import cody.bgplus.client.features.BootyStateManager;
import cody.bgplus.client.features.StructurePrintFeature;
import cody.bgplus.client.stats.SupplyDropTracker;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * Gathers the map markers for a dimension: your custom waypoints created in it, plus, in the
 * resource dimension only, detected structures, booty-chest clusters and supply drops.
 */
@Environment(EnvType.CLIENT)
public final class MapWaypoints {
    private MapWaypoints() {}

    @Environment(EnvType.CLIENT)
    public record Marker(String name, String category, int color, int x, int z, boolean done) {}

    public static List<Marker> collect(String dim) {
        List<Marker> out = new ArrayList<>();

        for (CustomWaypoints.WP w : CustomWaypoints.all()) {
            if (dim.equals(w.dim))
                out.add(new Marker(w.name, "Custom", colorFor("Custom"), w.x, w.z, false));
        }

        // Any dimension other than "resource" gets only the matching custom waypoints.
        if (!"resource".equals(dim)) return out;

        for (StructurePrintFeature.MapPoint p : StructurePrintFeature.detectedMapPoints()) {
            String cat = BootyStateManager.categoryOf(p.name());
            out.add(new Marker(p.name(), cat, colorFor(cat), p.x(), p.z(), p.explored()));
        }
        for (BootyStateManager.Cluster c : BootyStateManager.get().getState().clusters) {
            // Empty clusters are skipped because the centre below divides by the chest count.
            if (c.chests.isEmpty()) continue;
            // Coordinates are summed as longs so many large coordinates cannot overflow an int.
            // The average is truncated toward zero: chests at x=-3 and x=0 give -3/2 = -1.
            long sx = 0, sz = 0;
            for (BootyStateManager.ChestPos cp : c.chests) { sx += cp.x; sz += cp.z; }
            int cx = (int) (sx / c.chests.size());
            int cz = (int) (sz / c.chests.size());
            // A structure cluster with a known name shows that name; otherwise one chest reads
            // "Booty Chest" and three read "Booty Chest (3)".
            String name = (c.isStructure && c.structureName != null) ? c.structureName
                    : (c.chests.size() == 1 ? "Booty Chest" : "Booty Chest (" + c.chests.size() + ")");
            String cat = BootyStateManager.categoryOf(c.structureName);
            // The cluster's own flag becomes the marker's done flag, which the minimap can hide.
            out.add(new Marker(name, cat, colorFor(cat), cx, cz, c.own));
        }
        for (SupplyDropTracker.SupplyDrop d : SupplyDropTracker.get().allDrops()) {
            String name = d.collected ? "Supply Drop (opened)" : "Supply Drop";
            // Opened drops are marked done, so hiding visited markers hides them too.
            out.add(new Marker(name, "Supply Drops", colorFor("Supply Drops"), d.landX, d.landZ, d.collected));
        }
        return out;
    }

    /** Biome name at a position, prettified; empty when unavailable. */
    public static String biomeName(class_310 mc, int x, int y, int z) {
        // Without a loaded world there is no biome to look up, so the result is empty.
        if (mc.field_1687 == null) return "";
        try {
            return mc.field_1687.method_23753(new class_2338(x, y, z)).method_40230()
                    .map(k -> pretty(k.method_29177().method_12832()))
                    .orElse("");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns a path like "dark_forest" into "Dark Forest"; empty pieces from doubled underscores
     * are skipped.
     */
    private static String pretty(String s) {
        StringBuilder sb = new StringBuilder();
        for (String p : s.split("_")) {
            if (p.isEmpty()) continue;
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }

    public static int colorFor(String category) {
        // Null is treated as "", which falls through to the default colour.
        return switch (category == null ? "" : category) {
            case "Custom"           -> 0xFF66E0FF; // cyan - yours
            case "Alch Hut"         -> 0xFF55C8FF; // blue
            case "Rune Carver's Hut"-> 0xFFFF6060; // red
            case "Wool Tent"        -> 0xFF55D060; // green
            case "Shipwreck"        -> 0xFF6088FF; // steel
            case "Ruined Tower"     -> 0xFFB8B8B8; // grey
            case "Ruined Portal"    -> 0xFFB070FF; // violet
            case "Tower"            -> 0xFFFFC83C; // gold
            case "Supply Drops"     -> 0xFFFF8C00; // orange
            // Any category not listed, including unknown booty categories, gets light yellow.
            default                 -> 0xFFFFE070; // light yellow = booty
        };
    }
}
