/*
 * Draws a pannable, zoomable top-down map for the current dimension, with waypoint markers, an
 * optional route, a category legend and text overlays. The fields centerX, centerZ and scale
 * define the mapping screen = half screen size + (world − center) × scale, which rendering,
 * clicks, dragging and scrolling all share. Each frame works out which tiles cover the view, keeps
 * at most MAX_TILES nearest the centre, and draws them under a translated and scaled pose.
 * Rendering then rebuilds legendCats, which the click handler hit-tests against. Legend and route
 * toggles change ModConfig and save it through AutoConfig.
 */
package cody.bgplus.client.map;

import cody.bgplus.client.config.ModConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2806;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * BG+ full-screen exploration map.
 *
 * <p>Tiles are drawn at 512-world-block size with a per-frame tile budget.
 * Waypoints can be toggled per category from the legend, and an optional
 * route overlays the path to the next stop. The manager button opens the
 * waypoint manager.
 */
@Environment(EnvType.CLIENT)
public class MapScreen extends class_437 {
    /**
     * World X and Z shown at the screen centre; only init, dragging and scrolling change them.
     */
    private double centerX;
    private double centerZ;
    /**
     * Screen pixels per world block, so 0.5 means each pixel covers two blocks; scrolling keeps it
     * within MIN_SCALE to MAX_SCALE.
     */
    private double scale = 0.5;
    private static final double MIN_SCALE = 0.08;
    private static final double MAX_SCALE = 8.0;
    /**
     * Upper bound on tiles drawn per frame; when more are visible, the farthest from the centre
     * are dropped.
     */
    private static final int MAX_TILES = 160;
    /**
     * Dimension path used as the key for tiles and waypoints; it stays empty when init finds no
     * world, and the title then shows "?".
     */
    private String dim = "";
    /**
     * Makes init centre on the player only once, so a later init keeps the current pan.
     */
    private boolean centered = false;
    /**
     * Categories seen in the last rendered frame, in first-seen order; the click handler maps
     * legend rows to them by index.
     */
    private List<String> legendCats = new ArrayList<>();
    private static final int LEGEND_W = 130;

    public MapScreen() {
        super(class_2561.method_43470("Blockgame+ Map"));
    }

    @Override
    protected void method_25426() {
        // Records the dimension, centres on the player the first time only, then refreshes the
        // server tile index for that dimension.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            this.dim = mc.field_1687.method_27983().method_29177().method_12832();
        }
        if (!this.centered && mc.field_1724 != null) {
            this.centerX = mc.field_1724.method_23317();
            this.centerZ = mc.field_1724.method_23321();
            this.centered = true;
        }
        MapTiles.refreshServerIndex(this.dim);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        class_310 mc = class_310.method_1551();
        // Called before any MapTiles.get in the frame.
        MapTiles.beginFrame();
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF101014);
        MapTiles.refreshServerIndex(this.dim);
        double cx = this.field_22789 / 2.0;
        double cy = this.field_22790 / 2.0;
        // Half the visible extent in world blocks; an 800-pixel-wide screen at scale 0.5 shows 800
        // blocks on each side of centerX.
        double visWorldW = this.field_22789 / 2.0 / this.scale;
        double visWorldH = this.field_22790 / 2.0 / this.scale;
        // floorDiv rounds toward negative infinity, so with a tile size of 512 a left edge at −700
        // gives tile −2, where plain division would give −1.
        int rxMin = Math.floorDiv((int)Math.floor(this.centerX - visWorldW), MapTiles.TILE);
        int rxMax = Math.floorDiv((int)Math.ceil(this.centerX + visWorldW), MapTiles.TILE);
        int rzMin = Math.floorDiv((int)Math.floor(this.centerZ - visWorldH), MapTiles.TILE);
        int rzMax = Math.floorDiv((int)Math.ceil(this.centerZ + visWorldH), MapTiles.TILE);
        // The tile holding the view centre serves as the drawing origin, so tile offsets inside
        // the scaled pose stay small integers.
        int crx = Math.floorDiv((int)Math.floor(this.centerX), MapTiles.TILE);
        int crz = Math.floorDiv((int)Math.floor(this.centerZ), MapTiles.TILE);
        List<int[]> visible = new ArrayList<>();
        for (int rz = rzMin; rz <= rzMax; ++rz) {
            for (int rx = rxMin; rx <= rxMax; ++rx) {
                visible.add(new int[]{rx, rz});
            }
        }
        if (visible.size() > MAX_TILES) {
            // Keep only the tiles closest to the view center
            visible.sort((a, b) -> Double.compare(dist2(a, this.centerX, this.centerZ), dist2(b, this.centerX, this.centerZ)));
            visible = new ArrayList<>(visible.subList(0, MAX_TILES));
        }
        class_4587 pose = g.method_51448();
        // The pose is pushed here and popped in the finally block, so an exception while drawing
        // tiles cannot leave the pose stack unbalanced.
        pose.method_22903();
        try {
            double originX = (double)crx * MapTiles.TILE;
            double originZ = (double)crz * MapTiles.TILE;
            // Moves to the screen position of the origin tile's corner, then scales, so tiles are
            // placed and sized in world blocks.
            pose.method_22904(cx + (originX - this.centerX) * this.scale, cy + (originZ - this.centerZ) * this.scale, 0.0);
            pose.method_22905((float)this.scale, (float)this.scale, 1.0f);
            for (int[] t : visible) {
                class_2960 rl = MapTiles.get(this.dim, t[0], t[1]);
                // Tiles that MapTiles cannot supply yet are left as background.
                if (rl == null) continue;
                int dx = (t[0] - crx) * MapTiles.TILE;
                int dz = (t[1] - crz) * MapTiles.TILE;
                try {
                    // Draws the whole TILE by TILE texture at world size; an exception skips only
                    // that tile, and the others are still drawn.
                    g.method_25302(class_1921::method_62277, rl, dx, dz, 0.0f, 0.0f, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE, MapTiles.TILE);
                }
                catch (Exception exception) {
                    // skip tiles that fail to draw
                }
            }
        }
        finally {
            pose.method_22909();
        }
        // The player arrow appears only when the map's dimension matches the world the player is
        // in.
        boolean sameDim = mc.field_1687 != null && this.dim.equals(mc.field_1687.method_27983().method_29177().method_12832());
        if (mc.field_1724 != null && sameDim) {
            double psx = cx + (mc.field_1724.method_23317() - this.centerX) * this.scale;
            double psy = cy + (mc.field_1724.method_23321() - this.centerZ) * this.scale;
            drawPlayerArrow(g, psx, psy, mc.field_1724.method_36454(), this.scale);
        }
        ModConfig cfg = ModConfig.get();
        MapWaypoints.Marker hover = null;
        MapWaypoints.Marker routeNext = null;
        if (cfg.mapShowWaypoints) {
            // Set copy for lookups; the config list itself is changed only by legend clicks.
            var hidden = new HashSet<String>(cfg.mapHiddenCategories);
            List<MapWaypoints.Marker> markers = MapWaypoints.collect(this.dim);
            // Collects every category, hidden ones included, so a hidden category keeps its legend
            // row and can be switched back on.
            var present = new LinkedHashSet<String>();
            for (MapWaypoints.Marker m : markers) {
                present.add(m.category());
            }
            if (cfg.mapShowRoute && mc.field_1724 != null) {
                var targets = new ArrayList<MapWaypoints.Marker>();
                for (MapWaypoints.Marker m : markers) {
                    // Hidden and done markers are never route targets, whatever mapHideVisited
                    // says.
                    if (hidden.contains(m.category()) || m.done()) continue;
                    targets.add(m);
                }
                List<MapWaypoints.Marker> route = MapRoute.compute(mc.field_1724.method_23317(), mc.field_1724.method_23321(), targets, 40);
                if (!route.isEmpty()) {
                    // The route's first element is treated as the next stop; it drives the
                    // highlight box and the "Next" line.
                    routeNext = route.get(0);
                    // The polyline starts at the player's screen position and joins each stop in
                    // route order.
                    double sxPrev = cx + (mc.field_1724.method_23317() - this.centerX) * this.scale;
                    double syPrev = cy + (mc.field_1724.method_23321() - this.centerZ) * this.scale;
                    for (MapWaypoints.Marker m : route) {
                        double sx = cx + (m.x() - this.centerX) * this.scale;
                        double sy = cy + (m.z() - this.centerZ) * this.scale;
                        line(g, sxPrev, syPrev, sx, sy, 0x99FFE000);
                        sxPrev = sx;
                        syPrev = sy;
                    }
                    double nx = cx + (routeNext.x() - this.centerX) * this.scale;
                    double ny = cy + (routeNext.z() - this.centerZ) * this.scale;
                    g.method_25294((int)nx - 5, (int)ny - 5, (int)nx + 5, (int)ny + 5, 0x66FFE000);
                }
            }
            for (MapWaypoints.Marker m : markers) {
                // && binds tighter than ||: a marker is skipped if its category is hidden, or if
                // it is done and mapHideVisited is set.
                if (hidden.contains(m.category()) || m.done() && cfg.mapHideVisited) continue;
                double sx = cx + (m.x() - this.centerX) * this.scale;
                double sy = cy + (m.z() - this.centerZ) * this.scale;
                // Markers more than 8 pixels outside the screen are culled, so a marker that is
                // partly visible is still drawn.
                if (sx < -8.0 || sx > this.field_22789 + 8 || sy < -8.0 || sy > this.field_22790 + 8) continue;
                int ix = (int)sx;
                int iy = (int)sy;
                // Six-pixel black border, then a four-pixel box in the marker colour; done markers
                // get a two-pixel centre in the background colour.
                g.method_25294(ix - 3, iy - 3, ix + 3, iy + 3, 0xFF000000);
                g.method_25294(ix - 2, iy - 2, ix + 2, iy + 2, m.color());
                if (m.done()) {
                    g.method_25294(ix - 1, iy - 1, ix + 1, iy + 1, 0xFF101014);
                }
                // The first marker within 4 pixels of the cursor on both axes becomes the tooltip
                // target; later ones are not checked.
                if (hover != null || !(Math.abs(mouseX - sx) <= 4.0) || !(Math.abs(mouseY - sy) <= 4.0)) continue;
                hover = m;
            }
            this.legendCats = new ArrayList<>(present);
            this.drawLegend(g, mouseX, mouseY, hidden);
        } else {
            // Clearing the categories stops clicks from hitting a legend that is not drawn.
            this.legendCats = List.of();
        }
        // Reverses the screen mapping to find the world point under the cursor.
        double wx = this.centerX + (mouseX - cx) / this.scale;
        double wz = this.centerZ + (mouseY - cy) / this.scale;
        g.method_51433(this.field_22793, "\u00a7bBlockgame+ Map \u00a77(" + (this.dim.isEmpty() ? "?" : this.dim) + ")", 6, 6, 0xFFFFFFFF, true);
        String curBiome = "";
        // The player's Y, or 64 with no player, is the height used for both biome lookups.
        int py = mc.field_1724 != null ? (int)Math.floor(mc.field_1724.method_23318()) : 64;
        // Shifting right by 4 gives the 16-block chunk index; the cursor biome is looked up only
        // when this chunk query returns something.
        if (mc.field_1687 != null && mc.field_1687.method_8402((int)wx >> 4, (int)wz >> 4, class_2806.field_12803, false) != null) {
            curBiome = MapWaypoints.biomeName(mc, (int)wx, py, (int)wz);
        }
        g.method_51433(this.field_22793, String.format("Cursor:  X %d   Z %d", (int)Math.floor(wx), (int)Math.floor(wz)) + (curBiome.isEmpty() ? "" : "  \u00a78" + curBiome), 6, 18, 0xFFC0C0C0, true);
        if (mc.field_1724 != null) {
            String youBiome = MapWaypoints.biomeName(mc, (int)Math.floor(mc.field_1724.method_23317()), py, (int)Math.floor(mc.field_1724.method_23321()));
            g.method_51433(this.field_22793, String.format("You:  X %d   Z %d", (int)Math.floor(mc.field_1724.method_23317()), (int)Math.floor(mc.field_1724.method_23321())) + (youBiome.isEmpty() ? "" : "  \u00a78" + youBiome), 6, 28, 0xFFC0C0C0, true);
        }
        if (routeNext != null && mc.field_1724 != null) {
            // Horizontal straight-line distance in blocks, truncated; height is ignored.
            int rdist = (int)Math.sqrt(Math.pow(routeNext.x() - mc.field_1724.method_23317(), 2.0) + Math.pow(routeNext.z() - mc.field_1724.method_23321(), 2.0));
            g.method_51433(this.field_22793, "\u00a7eNext: \u00a7f" + routeNext.name() + " \u00a77(" + rdist + "m \u00b7 " + routeNext.x() + ", " + routeNext.z() + ")", 6, 40, 0xFFFFFFFF, true);
        }
        g.method_51433(this.field_22793, "\u00a79[Manage waypoints]", 6, this.field_22790 - 24, 0xFFFFFFFF, true);
        // Placed 12 pixels after the manage label; the click handler uses the same offset, so the
        // two must change together.
        g.method_51433(this.field_22793, cfg.mapShowRoute ? "\u00a7e[Route: ON]" : "\u00a77[Route: OFF]", 6 + this.field_22793.method_1727("[Manage waypoints]") + 12, this.field_22790 - 24, 0xFFFFFFFF, true);
        g.method_51433(this.field_22793, "\u00a78drag to pan \u00b7 scroll to zoom \u00b7 Esc to close", 6, this.field_22790 - 12, 0xFFFFFFFF, true);
        if (hover != null) {
            String l1 = hover.name();
            String l2 = "X " + hover.x() + "   Z " + hover.z();
            int w = Math.max(this.field_22793.method_1727(l1), this.field_22793.method_1727(l2)) + 8;
            int h = 4 + this.field_22793.field_2000 * 2 + 2;
            // Opens below and right of the cursor, shifted back so the box stays 1 pixel inside
            // the right and bottom edges.
            int bx = Math.min(mouseX + 10, this.field_22789 - w - 1);
            int by = Math.min(mouseY + 10, this.field_22790 - h - 1);
            g.method_25294(bx, by, bx + w, by + h, 0xEE000000);
            g.method_25294(bx, by, bx + w, by + 1, hover.color());
            g.method_51433(this.field_22793, l1, bx + 4, by + 4, 0xFFFFFFFF, false);
            g.method_51433(this.field_22793, l2, bx + 4, by + 4 + this.field_22793.field_2000 + 1, 0xFFB0B0B0, false);
        }
    }

    /**
     * Rows are 11 pixels apart from y = 6 inside a panel LEGEND_W wide at the right edge; the
     * click handler repeats this geometry.
     */
    private void drawLegend(class_332 g, int mouseX, int mouseY, Set<String> hidden) {
        if (this.legendCats.isEmpty()) {
            return;
        }
        int lx = this.field_22789 - LEGEND_W;
        int ly = 6;
        g.method_25294(lx - 4, ly - 4, this.field_22789 - 2, ly + this.legendCats.size() * 11 + 2, 0x88000000);
        for (int i = 0; i < this.legendCats.size(); ++i) {
            String cat = this.legendCats.get(i);
            int rowY = ly + i * 11;
            boolean off = hidden.contains(cat);
            boolean hovered = mouseX >= lx - 4 && mouseX <= this.field_22789 - 2 && mouseY >= rowY && mouseY < rowY + 10;
            // & binds tighter than |, so the category colour is made opaque; hidden rows get a
            // grey swatch and grey text.
            g.method_25294(lx, rowY + 1, lx + 8, rowY + 9, off ? 0xFF3A3A3A : 0xFF000000 | MapWaypoints.colorFor(cat) & 0xFFFFFF);
            String pre = off ? "\u00a78" : (hovered ? "\u00a7f" : "\u00a77");
            g.method_51433(this.field_22793, pre + cat, lx + 12, rowY + 1, 0xFFFFFFFF, true);
        }
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            int mw = this.field_22793.method_1727("[Manage waypoints]");
            if (mx >= 6.0 && mx <= 6 + mw && my >= this.field_22790 - 24 && my <= this.field_22790 - 13) {
                this.field_22787.method_1507(new WaypointManagerScreen(this));
                return true;
            }
            int rtx = 6 + mw + 12;
            String routeLabel = ModConfig.get().mapShowRoute ? "[Route: ON]" : "[Route: OFF]";
            if (mx >= rtx && mx <= rtx + this.field_22793.method_1727(routeLabel) && my >= this.field_22790 - 24 && my <= this.field_22790 - 13) {
                ModConfig c = ModConfig.get();
                // Flips the route flag and saves at once, so the change persists.
                c.mapShowRoute = !c.mapShowRoute;
                AutoConfig.getConfigHolder(ModConfig.class).save();
                return true;
            }
        }
        if (button == 0 && !this.legendCats.isEmpty()) {
            int lx = this.field_22789 - LEGEND_W;
            int ly = 6;
            for (int i = 0; i < this.legendCats.size(); ++i) {
                int rowY = ly + i * 11;
                // Matches a row only if the cursor is within its 10-pixel band, using the
                // categories of the last frame.
                if (mx < lx - 4 || mx > this.field_22789 - 2 || my < rowY || my >= rowY + 10) continue;
                List<String> h = ModConfig.get().mapHiddenCategories;
                String cat = this.legendCats.get(i);
                // Toggle: remove returns false when the category is absent, and then it is added;
                // remove takes out one occurrence per click.
                if (!h.remove(cat)) {
                    h.add(cat);
                }
                AutoConfig.getConfigHolder(ModConfig.class).save();
                return true;
            }
        }
        // Other buttons, and left clicks that hit nothing, go to the base screen.
        return super.method_25402(mx, my, button);
    }

    /**
     * Steps along the longer axis one pixel at a time and draws a 2×2 box at each point; (0,0) to
     * (3,1) gives 3 steps at (0,0), (1,0), (2,1), (3,1); a zero-length line draws one pixel.
     */
    private static void line(class_332 g, double x1, double y1, double x2, double y2, int color) {
        int steps = (int)Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps <= 0) {
            g.method_25294((int)x1, (int)y1, (int)x1 + 1, (int)y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; ++i) {
            double t = (double)i / steps;
            int x = (int)Math.round(x1 + (x2 - x1) * t);
            int y = (int)Math.round(y1 + (y2 - y1) * t);
            g.method_25294(x, y, x + 2, y + 2, color);
        }
    }

    /**
     * Squared distance from the tile's centre to a world point; no square root is needed because
     * it is only used for sorting.
     */
    private static double dist2(int[] t, double cx, double cz) {
        double dx = (t[0] + 0.5) * MapTiles.TILE - cx;
        double dz = (t[1] + 0.5) * MapTiles.TILE - cz;
        return dx * dx + dz * dz;
    }

    private static void drawPlayerArrow(class_332 g, double px, double py, float yaw, double scale) {
        // Size factor clamped to 0.45–1.6, equal to 1 at scale 0.5; at scale 8 it is capped at
        // 1.6.
        double f = Math.max(0.45, Math.min(1.6, scale / 0.5));
        double rad = Math.toRadians(yaw);
        // Yaw 0 gives direction (0, 1), pointing down the screen toward +Z; yaw 90 gives (−1, 0),
        // pointing left.
        double dx = -Math.sin(rad);
        double dz = Math.cos(rad);
        double perpX = -dz;
        double perpZ = dx;
        double L = 10.0 * f;
        double W = 6.0 * f;
        double back = 3.0 * f;
        double tipX = px + dx * L;
        double tipY = py + dz * L;
        double b1X = px - dx * back + perpX * W;
        double b1Y = py - dz * back + perpZ * W;
        double b2X = px - dx * back - perpX * W;
        double b2Y = py - dz * back - perpZ * W;
        double ccx = (tipX + b1X + b2X) / 3.0;
        double ccy = (tipY + b1Y + b2Y) / 3.0;
        // The black outline is the same triangle pushed outward from its centroid by ow and drawn
        // first, so the red triangle covers all but its rim.
        double ow = Math.max(1.3, 1.7 * f);
        double[] tO = expand(tipX, tipY, ccx, ccy, ow);
        double[] o1 = expand(b1X, b1Y, ccx, ccy, ow);
        double[] o2 = expand(b2X, b2Y, ccx, ccy, ow);
        fillTri(g, tO[0], tO[1], o1[0], o1[1], o2[0], o2[1], 0xFF000000);
        fillTri(g, tipX, tipY, b1X, b1Y, b2X, b2Y, 0xFFFF3030);
    }

    /**
     * Moves a point away from the centre by the distance "by" along their connecting line; a point
     * within 1e-6 of the centre is returned unchanged to avoid dividing by nearly zero.
     */
    private static double[] expand(double x, double y, double cx, double cy, double by) {
        double vx = x - cx;
        double vy = y - cy;
        double len = Math.hypot(vx, vy);
        if (len < 1.0E-6) {
            return new double[]{x, y};
        }
        return new double[]{x + vx / len * by, y + vy / len * by};
    }

    /**
     * Scanline fill sampled at each row's midpoint. An edge counts only if the sample lies in its
     * half-open Y range, so horizontal edges never match and never divide by zero. The span
     * between the leftmost and rightmost crossing is then filled.
     */
    private static void fillTri(class_332 g, double ax, double ay, double bx, double by, double cx, double cy, int color) {
        int minY = (int)Math.floor(Math.min(ay, Math.min(by, cy)));
        int maxY = (int)Math.ceil(Math.max(ay, Math.max(by, cy)));
        double[][] edges = new double[][]{{ax, ay, bx, by}, {bx, by, cx, cy}, {cx, cy, ax, ay}};
        for (int y = minY; y <= maxY; ++y) {
            double yy = y + 0.5;
            double lo = Double.POSITIVE_INFINITY;
            double hi = Double.NEGATIVE_INFINITY;
            for (double[] e : edges) {
                double y1 = e[1];
                double y2 = e[3];
                if (!(yy >= y1 && yy < y2 || yy >= y2 && yy < y1)) continue;
                double x = e[0] + (e[2] - e[0]) * (yy - y1) / (y2 - y1);
                lo = Math.min(lo, x);
                hi = Math.max(hi, x);
            }
            // Rows with no crossing leave lo above hi and are skipped.
            if (lo > hi) continue;
            g.method_25294((int)Math.floor(lo), y, (int)Math.ceil(hi), y + 1, color);
        }
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Left-button drags pan the map; dividing by scale turns pixels into blocks, and
        // subtracting makes the map follow the cursor.
        if (button == 0) {
            this.centerX -= dragX / this.scale;
            this.centerZ -= dragY / this.scale;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0.0) {
            // Zoom around the cursor so the world point under it stays fixed
            double wx = this.centerX + (mouseX - this.field_22789 / 2.0) / this.scale;
            double wz = this.centerZ + (mouseY - this.field_22790 / 2.0) / this.scale;
            // Each notch zooms by 1.2 or by its inverse, clamped to the MIN_SCALE to MAX_SCALE
            // range.
            this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, this.scale * (scrollY > 0.0 ? 1.2 : 1 / 1.2)));
            // Solves for the centre that puts wx back under the cursor; with the cursor 100 pixels
            // right of centre and scale going from 1 to 1.2, centerX moves right by 100 − 100/1.2
            // ≈ 16.7 blocks.
            this.centerX = wx - (mouseX - this.field_22789 / 2.0) / this.scale;
            this.centerZ = wz - (mouseY - this.field_22790 / 2.0) / this.scale;
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }
}
