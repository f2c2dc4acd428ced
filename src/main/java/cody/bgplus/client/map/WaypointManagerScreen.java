/*
 * Shows and edits the waypoints of the current dimension. It reads them from CustomWaypoints on
 * every init and render, so the list stays current. Each change rebuilds the buttons and sets
 * changed. On close, changed decides whether the rejoin prompt appears before returning to the
 * parent.
 */
package cody.bgplus.client.map;

import cody.bgplus.client.gui.ExploreRejoinScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Lists the current dimension's custom waypoints, each with Delete, and adds one at the player's
 * position. Closing after a change asks the player to rejoin.
 */
@Environment(EnvType.CLIENT)
public class WaypointManagerScreen extends class_437 {
    /**
     * Row i's Delete button sits at TOP + i * ROW_H, with its text 6 pixels lower. Row 2 is at y
     * 78, with text at 84.
     */
    private static final int ROW_H = 22, TOP = 34;
    private final class_437 parent;
    private String dim = "";
    private boolean changed = false;

    public WaypointManagerScreen(class_437 parent) {
        super(class_2561.method_43470("Waypoints"));
        this.parent = parent;
    }

    private List<CustomWaypoints.WP> rows() {
        return CustomWaypoints.all().stream().filter(w -> dim.equals(w.dim)).toList();
    }

    @Override
    protected void method_25426() {
        // With no world, dim keeps its previous value, which starts empty; only waypoints stored
        // with that same dim are listed.
        if (field_22787.field_1687 != null) dim = field_22787.field_1687.method_27983().method_29177().method_12832();
        int cx = field_22789 / 2;
        List<CustomWaypoints.WP> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            CustomWaypoints.WP wp = rows.get(i);
            // Each button captures its own WP and passes that object to remove, which matches by
            // identity.
            method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), b -> {
                CustomWaypoints.remove(wp);
                changed = true;
                // Rebuilding drops the deleted row's button and moves the rest up to their new
                // indices.
                method_25423(field_22787, field_22789, field_22790);
            }).method_46433(cx + 100, TOP + i * ROW_H).method_46437(60, 20).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Add here"), b -> addHere())
            .method_46433(cx - 105, field_22790 - 28).method_46437(100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
            .method_46433(cx + 5, field_22790 - 28).method_46437(100, 20).method_46431());
    }

    /** Adds "Waypoint N" (the first free N in this dimension) at the player's X/Z. */
    private void addHere() {
        if (field_22787.field_1724 == null) return;
        List<CustomWaypoints.WP> rows = rows();
        int n = 1;
        while (true) {
            String name = "Waypoint " + n;
            // Finds the lowest unused number: with Waypoint 1 and Waypoint 3 present, 1 is taken
            // and 2 is free, giving Waypoint 2.
            if (rows.stream().noneMatch(w -> name.equals(w.name))) break;
            n++;
        }
        // floor rather than a plain cast so negative positions round down: X -3.7 is stored as -4,
        // where a cast would give -3.
        CustomWaypoints.add(new CustomWaypoints.WP("Waypoint " + n, dim,
            (int) Math.floor(field_22787.field_1724.method_23317()), (int) Math.floor(field_22787.field_1724.method_23321())));
        changed = true;
        method_25423(field_22787, field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // The base render runs first, so the title and rows are drawn over it.
        super.method_25394(g, mouseX, mouseY, delta);
        int cx = field_22789 / 2;
        g.method_25300(field_22793, "\u00a7bWaypoints \u00a77(" + dim + ")", cx, 14, 0xFFFFFFFF);
        List<CustomWaypoints.WP> rows = rows();
        if (rows.isEmpty()) g.method_25300(field_22793, "\u00a78No waypoints here yet", cx, TOP + 6, 0xFFFFFFFF);
        for (int i = 0; i < rows.size(); i++) {
            CustomWaypoints.WP wp = rows.get(i);
            int y = TOP + i * ROW_H + 6;
            g.method_51433(field_22793, wp.name, cx - 160, y, 0xFFFFFFFF, true);
            g.method_51433(field_22793, "\u00a77X " + wp.x + "   Z " + wp.z, cx - 20, y, 0xFFFFFFFF, true);
        }
    }

    /** Returns to the map, or after a change shows the rejoin prompt over it. */
    @Override
    public void method_25419() {
        field_22787.method_1507(changed ? new ExploreRejoinScreen(parent) : parent);
    }

    @Override
    public boolean method_25421() { return false; }
}
