/*
 * Checks two rules behind the map: MapRoute.compute starts at the stop nearest the player and then
 * goes on to the stop nearest the last one until the cap. BootyStateManager.categoryOf turns
 * structure names into categories with their own colour, and Booty is the fallback.
 */
package cody.bgplus.client.map;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.features.BootyStateManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The route's order and the structure categories behind the markers' colours. */
class MapRulesTest {
    static MapWaypoints.Marker m(String name, int x) {
        return new MapWaypoints.Marker(name, "Custom", 0, x, 0, false);
    }

    @Test
    void routeGoesOnToTheNearestStopFromTheLastAndStopsAtMax() {
        // The player is at x 1, so a (9 away) is taken first, ahead of b (13) and c (19).
        var a = m("a", 10); var b = m("b", -12); var c = m("c", 20);
        // from a, c (10 away) comes before b (22 away), though b is nearer the player
        assertEquals(List.of(a, c), MapRoute.compute(1, 0, List.of(b, c, a), 2));
        assertEquals(List.of(a, c, b), MapRoute.compute(1, 0, List.of(b, c, a), 40));
    }

    @Test
    void structureNamesMapToTheCategoriesTheColoursKnow() {
        int booty = MapWaypoints.colorFor("Booty");
        for (String[] nc : new String[][] {{"Ruined Tower 3", "Ruined Tower"}, {"Tower 2", "Tower"}, {"ruined portal", "Ruined Portal"},
                {"Rune Carver's Hut", "Rune Carver's Hut"}, {"Alch Hut 1", "Alch Hut"}, {"Wool Tent", "Wool Tent"}, {"Shipwreck 4", "Shipwreck"}}) {
            assertEquals(nc[1], BootyStateManager.categoryOf(nc[0]));
            assertNotEquals(booty, MapWaypoints.colorFor(nc[1]), nc[1]);
        }
        // A name matching no category, and null, fall back to Booty, the colour every category
        // above must differ from.
        assertEquals("Booty", BootyStateManager.categoryOf("Cave"));
        assertEquals("Booty", BootyStateManager.categoryOf(null));
    }
}
