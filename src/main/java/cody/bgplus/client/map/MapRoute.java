package cody.bgplus.client.map;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The map's route: from the player, always on to the nearest stop not yet on the route. */
@Environment(EnvType.CLIENT)
public final class MapRoute {
    private MapRoute() {}

    /** At most {@code max} of {@code targets}, in visiting order. */
    public static List<MapWaypoints.Marker> compute(double px, double pz, List<MapWaypoints.Marker> targets, int max) {
        List<MapWaypoints.Marker> left = new ArrayList<>(targets);
        List<MapWaypoints.Marker> route = new ArrayList<>();
        double x = px, z = pz;
        while (!left.isEmpty() && route.size() < max) {
            MapWaypoints.Marker best = null;
            double bestD = Double.MAX_VALUE;
            for (MapWaypoints.Marker m : left) {
                double d = (m.x() - x) * (m.x() - x) + (m.z() - z) * (m.z() - z);
                if (d < bestD) { bestD = d; best = m; }
            }
            left.remove(best);
            route.add(best);
            x = best.x();
            z = best.z();
        }
        return route;
    }
}
