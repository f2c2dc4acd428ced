/*
 * Draws a minimap on the HUD each frame while a player and world exist, the server guard allows
 * it, no screen is open and the minimap is enabled. Each frame it derives the widget rectangle
 * from config percentages, drives MapTiles (per-frame upload and eviction, index refresh, then
 * tile lookups), draws the visible tiles under one pose transform, then the resource-dimension
 * markers clipped to the widget, the player arrow and readouts. getWidgetBounds repeats the same
 * rectangle maths so that hit-testing matches the drawing.
 */
package cody.bgplus.client.map;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * In-world HUD minimap: map tiles around the player, waypoint markers, a forward-pointing
 * player arrow and optional coordinate/biome readouts, anchored by configurable screen
 * position + size.
 */
@Environment(EnvType.CLIENT)
public class MinimapFeature {

    public void register() {
        HudRenderCallback.EVENT.register((g, delta) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            if (!ServerGuard.isAllowed()) return;
            if (mc.field_1755 != null) return; // don't draw while a screen is open
            ModConfig cfg = ModConfig.get();
            if (!cfg.minimapEnabled) return;
            // Any error in one frame is swallowed so it cannot escape the HUD callback.
            try { renderMinimap(g, mc, cfg); } catch (Throwable ignored) {}
        });
    }

    /** The minimap widget's screen rectangle {bx,by,size,size}. */
    public static int[] getWidgetBounds(class_310 mc, ModConfig cfg) {
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        // The size is clamped to 60..260. This must match renderMinimap so that hit-testing
        // lines up with what is drawn.
        int size = Math.max(60, Math.min(260, cfg.minimapSize));
        // Position is a percentage of the free space: posX 50, screen width 400 and size 100 give
        // bx = 150, so 0..100 keeps the widget on screen.
        int bx = (int) ((cfg.minimapPosX / 100.0) * (sw - size));
        int by = (int) ((cfg.minimapPosY / 100.0) * (sh - size));
        return new int[]{bx, by, size, size};
    }

    public static void renderMinimap(class_332 g, class_310 mc, ModConfig cfg) {
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        int size = Math.max(60, Math.min(260, cfg.minimapSize));
        int bx = (int) ((cfg.minimapPosX / 100.0) * (sw - size));
        int by = (int) ((cfg.minimapPosY / 100.0) * (sh - size));
        int cxp = bx + size / 2;
        int cyp = by + size / 2;
        // The zoom is clamped to 1..8 screen pixels per block.
        double pscale = Math.max(1, Math.min(8, cfg.minimapScale)); // screen px per block

        double cwx = mc.field_1724.method_23317();
        double cwz = mc.field_1724.method_23321();
        // Only the path of the world key is used, so the namespace is dropped; this string keys
        // the tile cache and is compared with "resource".
        String dim = mc.field_1687.method_27983().method_29177().method_12832();

        // Background + border
        g.method_25294(bx - 1, by - 1, bx + size + 1, by + size + 1, 0xFF000000);
        g.method_25294(bx, by, bx + size, by + size, 0xFF0E0E12);

        // Stamp tiles: local image, composited over the server's tile when available -
        // drawn as ONE textured quad each
        MapTiles.beginFrame();
        MapTiles.refreshServerIndex(dim); // background TTL refresh; tiles re-resolve
        // Clipping to the widget rectangle starts here and is ended after the markers, so tiles
        // and markers cannot spill outside it.
        g.method_44379(bx, by, bx + size, by + size);
        // This is half the view in blocks: size 120 at scale 2 gives 30 blocks each way.
        double halfW = size / 2.0 / pscale, halfH = size / 2.0 / pscale;
        // floorDiv gives correct regions for negative coordinates. At x=1000 with halfW 30,
        // floor(970)/512 = 1 and ceil(1030)/512 = 2, so regions 1..2 are drawn.
        int rxMin = Math.floorDiv((int) Math.floor(cwx - halfW), MapTiles.TILE);
        int rxMax = Math.floorDiv((int) Math.ceil(cwx + halfW), MapTiles.TILE);
        int rzMin = Math.floorDiv((int) Math.floor(cwz - halfH), MapTiles.TILE);
        int rzMax = Math.floorDiv((int) Math.ceil(cwz + halfH), MapTiles.TILE);
        // The player's own region is the origin of the local coordinate space used for every tile.
        int crx = Math.floorDiv((int) Math.floor(cwx), MapTiles.TILE);
        int crz = Math.floorDiv((int) Math.floor(cwz), MapTiles.TILE);
        // One matrix transform: the textured draw maps [0,512] in local coords to screen
        class_4587 pose = g.method_51448();
        // Push and pop are paired through try/finally so an exception cannot leave the matrix
        // stack unbalanced.
        pose.method_22903();
        try {
            double ox = crx * (double) MapTiles.TILE, oz = crz * (double) MapTiles.TILE;
            // This places the origin of the player's region on screen. With ox=512, cwx=600 and
            // scale 2, it lands at cxp - 176.
            pose.method_22904(cxp + (ox - cwx) * pscale, cyp + (oz - cwz) * pscale, 0);
            // After this scaling, one local unit equals one block, so a tile is drawn 512 units
            // wide.
            pose.method_22905((float) pscale, (float) pscale, 1f);
            for (int rx = rxMin; rx <= rxMax; rx++) for (int rz = rzMin; rz <= rzMax; rz++) {
                // Null means the tile is still loading or uploading. The first call for a region
                // starts its background load.
                class_2960 rl = MapTiles.get(dim, rx, rz);
                if (rl == null) continue; // loading in background - blank until ready
                // The offset is in blocks from the player's region, matching the translated
                // origin.
                int dx = (rx - crx) * MapTiles.TILE, dz = (rz - crz) * MapTiles.TILE;
                try {
                    g.method_25302(class_1921::method_62277, rl, dx, dz,
                            0.0F, 0.0F, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE);
                } catch (Exception ignored) {}
            }
        } finally { pose.method_22909(); }

        // Waypoint markers - only in the resource dimension.
        if (cfg.mapShowWaypoints && "resource".equals(dim)) {
            // The hidden list is copied into a set for quick lookups per marker.
            Set<String> hidden = new HashSet<>(cfg.mapHiddenCategories);
            for (MapWaypoints.Marker m : MapWaypoints.collect(dim)) {
                if (hidden.contains(m.category())) continue;
                if (m.done() && cfg.mapHideVisited) continue;
                // This applies the same world-to-screen mapping as the tiles, so markers line up
                // with the map.
                double sx = cxp + (m.x() - cwx) * pscale;
                double sy = cyp + (m.z() - cwz) * pscale;
                // Markers outside the widget are skipped rather than drawn at the edge.
                if (sx < bx || sx > bx + size || sy < by || sy > by + size) continue;
                int ix = (int) sx, iy = (int) sy;
                // A 4x4 black square goes under the 2x2 coloured dot to act as an outline.
                g.method_25294(ix - 2, iy - 2, ix + 2, iy + 2, 0xFF000000);
                g.method_25294(ix - 1, iy - 1, ix + 1, iy + 1, m.color());
            }
        }
        g.method_44380();

        // Player position arrow
        playerArrow(g, cxp, cyp, mc.field_1724.method_36454());

        // Readouts: coords + biome (below the minimap)
        int iy = by + size + 2;
        class_327 font = mc.field_1772;
        if (cfg.minimapShowCoords) {
            String c = String.format("§fX %d  Y %d  Z %d",
                    (int) Math.floor(mc.field_1724.method_23317()), (int) Math.floor(mc.field_1724.method_23318()), (int) Math.floor(mc.field_1724.method_23321()));
            // The width is measured with § codes removed so the text is right-aligned by its
            // visible characters.
            g.method_51433(font, c, bx + size - font.method_1727(c.replaceAll("§.", "")), iy, 0xFFFFFFFF, true);
            // The biome line is placed one font height plus a pixel below the coordinates.
            iy += font.field_2000 + 1;
        }
        if (cfg.minimapShowBiome) {
            String b = MapWaypoints.biomeName(mc, (int) Math.floor(mc.field_1724.method_23317()), (int) Math.floor(mc.field_1724.method_23318()), (int) Math.floor(mc.field_1724.method_23321()));
            if (!b.isEmpty()) {
                String s = "§7" + b;
                // The width is measured on the biome name without its §7 prefix, for the same
                // alignment.
                g.method_51433(font, s, bx + size - font.method_1727(b), iy, 0xFFFFFFFF, true);
            }
        }
    }

    /** Solid player arrow with a black outline, pointing where the player faces. */
    private static void playerArrow(class_332 g, double px, double py, float yaw) {
        // Yaw 0 gives dx=0 and dz=1, so the arrow points down the screen, which is +z on the map.
        double rad = Math.toRadians(yaw);
        double dx = -Math.sin(rad), dz = Math.cos(rad); // screen-space facing dir
        // This is the facing direction rotated 90 degrees and is used to spread the two back
        // corners.
        double perpX = -dz, perpZ = dx;
        // L is the distance to the tip, W is half the base width, and back moves the base behind
        // the centre.
        double L = 7.0, W = 4.5, back = 2.0;
        double tipX = px + dx * L, tipY = py + dz * L;
        double b1X = px - dx * back + perpX * W, b1Y = py - dz * back + perpZ * W;
        double b2X = px - dx * back - perpX * W, b2Y = py - dz * back - perpZ * W;
        // Outline: expand each vertex outward from the triangle centroid
        double ccx = (tipX + b1X + b2X) / 3.0, ccy = (tipY + b1Y + b2Y) / 3.0;
        double o = 1.5;
        // Each vertex is pushed 1.5 px away from the centroid. The larger black triangle is drawn
        // first and the red one over it, leaving a rim.
        double[] t = expand(tipX, tipY, ccx, ccy, o), p1 = expand(b1X, b1Y, ccx, ccy, o), p2 = expand(b2X, b2Y, ccx, ccy, o);
        fillTri(g, t[0], t[1], p1[0], p1[1], p2[0], p2[1], 0xFF000000);
        fillTri(g, tipX, tipY, b1X, b1Y, b2X, b2Y, 0xFFFF3030); // solid red
    }

    private static double[] expand(double x, double y, double cx, double cy, double by) {
        double vx = x - cx, vy = y - cy, len = Math.hypot(vx, vy);
        // A vertex at the centroid has no direction, so it stays where it is.
        if (len < 1e-6) return new double[]{x, y};
        return new double[]{x + vx / len * by, y + vy / len * by};
    }

    /** Solid fill of a (possibly non-axis-aligned) triangle via scanline rows. */
    private static void fillTri(class_332 g, double ax, double ay, double bx, double by,
                                double cx, double cy, int color) {
        int minY = (int) Math.floor(Math.min(ay, Math.min(by, cy)));
        int maxY = (int) Math.ceil(Math.max(ay, Math.max(by, cy)));
        double[][] edges = {{ax, ay, bx, by}, {bx, by, cx, cy}, {cx, cy, ax, ay}};
        // Each row is sampled at its pixel centre (y+0.5).
        for (int y = minY; y <= maxY; y++) {
            double yy = y + 0.5;
            double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
            for (double[] e : edges) {
                double y1 = e[1], y2 = e[3];
                // The half-open test counts a shared vertex on only one edge. It also never
                // matches a horizontal edge, so the division below never sees y2 == y1.
                if ((yy >= y1 && yy < y2) || (yy >= y2 && yy < y1)) {
                    double x = e[0] + (e[2] - e[0]) * (yy - y1) / (y2 - y1);
                    lo = Math.min(lo, x);
                    hi = Math.max(hi, x);
                }
            }
            // A row with no crossing leaves lo above hi and draws nothing.
            if (lo <= hi) g.method_25294((int) Math.floor(lo), y, (int) Math.ceil(hi), y + 1, color);
        }
    }
}
