/*
 * Lays out a game folder with local and server map tiles, waypoints, structures, booty clusters
 * and a supply drop, and serves the server tiles from a stub map server. It then drives the game
 * through run commands and checks the fill, text and texture lines a frame prints. The four tests
 * run in their given order and share config, files and open screens. On the full map, positions
 * follow half a pixel per block around the screen centre 320,180.
 */
package cody.bgplus.client.map;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.HostTest;
import cody.bgplus.client.config.ModConfig;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;

import stubs.MapServer;

/** The map screen, its markers, the waypoint manager and the minimap, through the host. */
@TestMethodOrder(OrderAnnotation.class)
class MapTest extends HostTest {
    /**
     * The mod's data folder under the game folder; w writes against it, so lay sets it before
     * writing any file.
     */
    static Path b;
    static String url;

    @BeforeAll
    static void lay() throws Exception {
        b = gameDir.resolve("bgplus");
        // The folder the map server serves: its tiles are X_Z.png under map/<dim>, while local
        // exports are region_X_Z.png under map-export/<dim>.
        Path srv = gameDir.resolve("srv");
        // the local tile is red on its left half and clear on its right, so the server's blue shows there
        png(b.resolve("map-export/resource/region_0_0.png"), 16, 0xFFFF0000, 8);
        png(b.resolve("map-export/resource/region_-1_0.png"), 16, 0xFF00FF00, 16);
        png(srv.resolve("map/resource/0_0.png"), 8, 0xFF0000FF, 8);
        png(srv.resolve("map/resource/0_-1.png"), 8, 0xFF0000FF, 8);
        w("waypoints.json", "[{'name':'Home','dim':'resource','x':40,'z':30},{'name':'Nether base','dim':'nether','x':5,'z':5}]");
        w("structures.json", "[{'name':'Ruined Tower 3','x':-60,'z':20},{'name':'Alch Hut','x':100,'z':-50,'explored':true}]");
        // The two chests at 10,-10 and 20,-20 form one cluster shown at their middle, 15,-15; the
        // structure cluster named Shipwreck 1 brings a Shipwreck legend row.
        w("booty-state.json", "{'clusters':[{'chests':[{'x':10,'z':-10},{'x':20,'z':-20}],'own':true},"
                + "{'chests':[{'x':-100,'z':-100}],'isStructure':true,'structureName':'Shipwreck 1'}]}");
        w("supply-drops.json", "[{'landX':-30,'landZ':-46}]");
        url = "http://127.0.0.1:" + MapServer.start(0, srv).getPort();
    }

    /**
     * Paints only the leftmost filledCols columns; the rest stay transparent, as a new ARGB image
     * starts at zero. With size 16 and 8 columns, x 0 to 7 are coloured and x 8 to 15 let a tile
     * underneath show through.
     */
    static void png(Path p, int size, int argb, int filledCols) throws Exception {
        BufferedImage i = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < filledCols; x++) for (int y = 0; y < size; y++) i.setRGB(x, y, argb);
        Files.createDirectories(p.getParent());
        ImageIO.write(i, "png", p.toFile());
    }

    static void w(String name, String json) throws Exception {
        Files.createDirectories(b.resolve(name).getParent());
        // Single quotes become double ones so the JSON needs no escapes, which means no value here
        // may contain an apostrophe.
        Files.writeString(b.resolve(name), json.replace('\'', '"'));
    }

    /** Frames until one prints all of {@code s} (tiles load off-thread), at most ~6 s; the last frame's lines. */
    static List<String> until(String... s) throws Exception {
        // Up to 121 rounds of a 50 ms wait and a frame; on timeout it still returns the last
        // frame, so the caller's has check fails with that frame in its message.
        for (int i = 0; ; i++) {
            List<String> o = run("wait 50", "frame fills");
            if (o.containsAll(List.of(s)) || i > 120) return o;
        }
    }

    static void has(List<String> o, String... want) {
        for (String s : want) assertTrue(o.contains(s), s + " in " + o);
    }

    static void hasNot(List<String> o, String... bad) {
        for (String s : bad) assertFalse(o.contains(s), s + " in " + o);
    }

    static Object field(Object o, String name) throws Exception {
        var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The image uploaded as texture bgplus:id. */
    static BufferedImage tex(String id) throws Exception {
        Object t = ((Map<?, ?>) field(class_310.method_1551().method_1531(), "textures")).get(class_2960.method_60655("bgplus", id));
        return (BufferedImage) field(field(t, "image"), "image");
    }

    /**
     * Home's 5x5 marker in the default view with the player at 0,0: x 40 and z 30 at half a pixel
     * per block put its centre at 320+20, 180+15 = 340,195.
     */
    static final String HOME = "fill 338 193 342 197 FF66E0FF";

    @Test @Order(1)
    void minimapDrawsOnlyWhenEnabledWithoutScreenOnAllowedServer() throws Exception {
        String xyz = "text 556 122 X 0  Y 64  Z 0";
        hasNot(run("join Steve play.example.net resource", "biome dark_forest", "frame fills"), xyz);
        ModConfig.get().minimapEnabled = true;
        ModConfig.get().allowedServers = List.of("example.org");
        // Enabled, but the server is not on the allowed list, so the frame draws nothing at all.
        assertEquals(List.of(), run("frame fills"));
        ModConfig.get().allowedServers = List.of("example.net");
        // no map server set yet: the local tiles alone
        String t00 = "texture bgplus:maptile/resource/0_0 580 60 1024 1024";
        List<String> o = until(t00);
        // The minimap draws a 512-block tile at 1024 px, 2 px per block around 580,60: tile -1_0
        // starts at 580-1024 = -444, and the booty cluster at 15,-15 lands at 610,30.
        has(o, t00, "texture bgplus:maptile/resource/-1_0 -444 60 1024 1024", "fill 609 29 611 31 FFFFE070", xyz, "text 574 132 Dark Forest");
        assertTrue(o.stream().noneMatch(l -> l.contains("0_-1")), "server tile");
        assertTrue(o.stream().anyMatch(l -> l.startsWith("fill") && l.endsWith("FFFF3030")), "player arrow");
        hasNot(run("key key.bgplus.map", "tick", "frame fills"), xyz);
        run("esc");
        // Set only after the checks above, so the later tests also load server tiles.
        ModConfig.get().mapServerUrl = url;
    }

    @Test @Order(2)
    void mapDrawsTilesMarkersLegendRouteAndHover() throws Exception {
        assertEquals(List.of("[screen] MapScreen"), run("key key.bgplus.map", "tick"));
        String t00 = "texture bgplus:maptile/resource/0_0 320 180 256 256";
        List<String> o = until(t00, "texture bgplus:maptile/resource/0_-1 320 -76 256 256");
        // X -640 and Z -360 are the screen corner 0,0 read from the centre 320,180 at half a pixel
        // per block.
        has(o, t00, "texture bgplus:maptile/resource/-1_0 64 180 256 256", "texture bgplus:maptile/resource/0_-1 320 -76 256 256",
                "text 6 18 Cursor:  X -640   Z -360  Dark Forest", "text 6 28 You:  X 0   Z 0  Dark Forest",
                // markers in their category colours; visited ones get a dark centre
                HOME, "fill 288 188 292 192 FFB8B8B8", "fill 368 153 372 157 FF55C8FF", "fill 369 154 371 156 FF101014",
                "fill 325 170 329 174 FFFFE070", "fill 326 171 328 173 FF101014", "fill 268 128 272 132 FF6088FF",
                "fill 303 155 307 159 FFFF8C00", "text 522 7 Custom", "text 522 51 Shipwreck", "text 522 62 Supply Drops");
        hasNot(o, "fill 320 180 324 184 FF66E0FF");
        assertTrue(o.stream().anyMatch(l -> l.startsWith("fill") && l.endsWith("FFFF3030")), "player arrow");
        assertTrue(o.stream().noneMatch(l -> l.contains("-1_-1")), "a tile on neither side stays blank");
        // local over server, scaled to 512 (0_0 was loaded before the server was set); a local tile alone stays as it is
        BufferedImage c = tex("maptile/resource/0_0");
        assertEquals(512, c.getWidth());
        assertEquals(List.of(0xFFFF0000, 0xFF0000FF), List.of(c.getRGB(0, 0), c.getRGB(511, 0)));
        assertEquals(16, tex("maptile/resource/-1_0").getWidth());

        // the legend's Custom row hides the category (saved), a second click shows it again
        Path cfg = gameDir.resolve("config/bgplus.json");
        run("click 600 8");
        hasNot(run("frame fills"), HOME);
        assertTrue(Files.readString(cfg).contains("\"Custom\""));
        run("click 600 8");
        has(run("frame fills"), HOME);
        assertFalse(Files.readString(cfg).contains("\"Custom\""));

        // the route skips visited stops: the nearest open one is Home, 50 blocks away
        run("click 130 338");
        o = run("mouse 327 172", "frame");
        // The booty cluster, about 21 blocks away, is nearer but visited, so the next stop is Home
        // at sqrt(40*40 + 30*30) = 50.
        has(o, "text 126 336 [Route: ON]", "text 6 40 Next: Home (50m · 40, 30)", "text 341 186 Booty Chest (2)", "text 341 196 X 15   Z -15");

        // drag pans, the wheel zooms around the cursor
        has(run("drag 320 180 10 0", "frame"), "texture bgplus:maptile/resource/0_0 330 180 256 256");
        // One wheel step scales 256 px to 307, about 1.2 times; the cursor is on the tile's
        // corner, so that corner stays at 330,180.
        has(run("scroll 330 180 1", "frame"), "texture bgplus:maptile/resource/0_0 330 180 307 307");
    }

    @Test @Order(3)
    void managerAddsDeletesAndAsksToRejoin() throws Exception {
        Path wps = b.resolve("waypoints.json");
        run("esc", "key key.bgplus.map", "tick", "pos 60 64 -70");
        has(run("click 10 338", "frame"), "[screen] WaypointManagerScreen", "text 160 40 Home", "text 300 40 X 40   Z 30");
        // Add names the new entry Waypoint 1 and gives it the player's position, 60,-70, and
        // waypoints.json is written at once.
        has(run("click 220 335", "frame"), "text 160 62 Waypoint 1", "text 300 62 X 60   Z -70");
        assertTrue(Files.readString(wps).contains("Waypoint 1"));
        has(run("click 425 40", "frame"), "text 160 40 Waypoint 1");
        assertFalse(Files.readString(wps).contains("Home"));
        has(run("click 330 335"), "[screen] ExploreRejoinScreen");
        List<String> o = run("click 220 200", "frame fills");
        // Waypoint 1 at 60,-70 is drawn around 320+30, 180-35 = 350,145.
        has(o, "[screen] MapScreen", "fill 348 143 352 147 FF66E0FF");
        hasNot(o, HOME);
        // Done without a change goes straight back; after one, "Leave now" disconnects
        assertEquals(List.of("[screen] WaypointManagerScreen", "[screen] MapScreen"), run("click 10 338", "click 330 335"));
        assertEquals(List.of("[screen] WaypointManagerScreen", "[screen] ExploreRejoinScreen",
                "[disconnect] Rejoin to apply your waypoint changes.", "[screen] none"),
                run("click 10 338", "click 220 335", "click 330 335", "click 330 200"));
        assertTrue(Files.readString(wps).contains("Waypoint 2"));
    }

    @Test @Order(4)
    void otherDimensionShowsOnlyItsOwnWaypoints() throws Exception {
        List<String> o = run("join Steve play.example.net nether", "key key.bgplus.map", "tick", "frame fills");
        has(o, "fill 320 180 324 184 FF66E0FF");
        assertEquals(List.of("text 522 7 Custom"), lines(o, "text 522"));
    }
}
