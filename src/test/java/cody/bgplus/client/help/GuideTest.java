/*
 * Drives the guide screens by clicking drawn text: the topic tree, page files that replace bundled
 * pages, the What's New screen and the five-step setup tour. click takes a line's x and y, clicks
 * 2 px inside it and draws a frame with fills. cfg reads the saved config file, so checks see
 * persisted values rather than memory.
 */
package cody.bgplus.client.help;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.HostTest;
import cody.bgplus.client.config.ModConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

class GuideTest extends HostTest {
    static void has(List<String> o, String... want) {
        for (String w : want) assertTrue(o.stream().anyMatch(l -> l.contains(w)), w + " in " + o);
    }
    static void no(List<String> o, String w) { assertTrue(o.stream().noneMatch(l -> l.contains(w)), w + " in " + o); }
    /** Clicks the first drawn text that ends with {@code text}, then draws a frame. */
    static List<String> click(List<String> o, String text) throws Exception {
        // Drawn text lines have the form "text x y words", so parts 1 and 2 are the coordinates.
        String[] p = o.stream().filter(l -> l.startsWith("text ") && l.endsWith(" " + text))
                .findFirst().orElseThrow(() -> new AssertionError(text + " not in " + o)).split(" ");
        return run("click " + (Integer.parseInt(p[1]) + 2) + " " + (Integer.parseInt(p[2]) + 2), "frame fills");
    }
    static JsonElement cfg(String key) throws Exception {
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/bgplus.json"))).getAsJsonObject().get(key);
    }

    @Test
    void treePagesLinksScrollAndClose() throws Exception {
        List<String> o = run("cmd bgplus guide", "frame");
        // Only top-level topics show until one is expanded.
        has(o, "[screen] HelpScreen", "text 33 47 Quick setup", "text 33 61 Map", "text 204 44 Quick setup");
        no(o, "Waypoints");
        o = click(o, "Map");
        has(o, "text 44 75 Minimap", "text 44 89 Waypoints", "text 204 44 Map", "Sections:", "› Waypoints");
        // Clicking Map again collapses its children, but its page stays open.
        o = click(o, "Map");
        no(o, "text 44 89 Waypoints");
        has(o, "text 204 44 Map");
        o = click(o, "› Minimap");
        has(o, "text 204 44 Minimap", "text 44 75 Minimap", "Related:");
        has(click(o, "› Waypoints"), "text 204 44 Waypoints");
        // At 640x240 with scale 2 both panes scroll. One notch moves the page from 44 to 18 and
        // the tree from 61 to 35, a shift of 26 px each.
        o = run("size 640 240 2", "frame", "scroll 300 60 -1", "scroll 50 60 -1", "frame");
        has(o, "text 204 44 Waypoints", "text 204 18 Waypoints", "text 33 61 Map", "text 33 35 Map");
        has(run("size 1280 720 2", "esc"), "[screen] none");
        // An unknown topic opens the guide with no page selected.
        has(run("cmd bgplus guide nosuch", "frame", "esc"), "Select a topic");
    }

    @Test
    void pageFilesReplaceBundledPagesAndEveryLinkResolves() throws Exception {
        has(run("cmd bgplus guide blur-fix", "frame"), "text 204 44 Blur fix");
        // Every related and parent id must resolve to a page.
        for (HelpEntry e : HelpContent.all()) {
            List<String> ids = new ArrayList<>(e.related);
            if (e.parent != null) ids.add(e.parent);
            for (String id : ids) assertNotNull(HelpContent.byId(id), e.id + " -> " + id);
        }
        Path dir = Files.createDirectories(gameDir.resolve("bgplus/help"));
        // A file with a bundled id replaces that page after reload. The screen opened at 507 shows
        // the new version.
        Files.writeString(dir.resolve("mine.json"), "{\"id\":\"blur-fix\",\"order\":30,\"title\":\"My blur\",\"body\":[\"Mine.\"]}");
        HelpContent.reload();
        has(run("frame", "esc"), "text 204 44 My blur", "text 204 61 Mine.");
    }

    @Test
    void whatsNewShowsUntilSeen() throws Exception {
        List<String> o = run("cmd bgplus guide", "frame");
        o = click(o, "● What's New");
        has(o, "[screen] NewsScreen", "In-game guide", "Map route and waypoint manager");
        // Opening the news saves both items as seen, so the entry is gone after returning.
        assertEquals("[\"guide-1\",\"map-1\"]", cfg("seenNews").toString());
        o = run("esc", "frame", "esc");
        has(o, "[screen] HelpScreen", "Esc to close");
        no(o, "What's New");
    }

    @Test
    void setupTourWalksTheFiveSpots() throws Exception {
        String[] ids = {"minimap", "party", "coin", "actionbar", "xp"};
        String[] demos = {"text 577 2 N", "Steve", "Balance: 2,072.53$", "121/121", "Mining Lv 47"};
        List<String> o = click(run("cmd bgplus guide setup", "frame"), "▶ Start setup tour");
        has(o, "[screen] TourOverlay");
        for (int i = 0; i < 5; i++) {
            // bounds gives x, y, width and height. The highlight's top edge fill runs from x-2 to
            // x+w+2 and from y-2 to y-1.
            int[] a = HelpAnchors.bounds(ids[i], class_310.method_1551(), ModConfig.get());
            has(o, "Quick setup " + (i + 1) + "/5", demos[i],
                    String.format("fill %d %d %d %d FF55FF55", a[0] - 2, a[1] - 2, a[0] + a[2] + 2, a[1] - 1));
            String[] box = o.stream().filter(l -> l.endsWith(" CC101010")).findFirst().orElseThrow().split(" ");
            // The step's box, filled CC101010, must lie wholly below the highlight or wholly above
            // it, with a 2 px gap.
            assertTrue(Integer.parseInt(box[2]) > a[1] + a[3] + 2 || Integer.parseInt(box[4]) < a[1] - 2, ids[i]);
            // Only the first two steps offer a toggle, and clicking it saves the option as on.
            if (i < 2) {
                String key = i == 0 ? "minimapEnabled" : "partyPingEnabled";
                assertFalse(cfg(key).getAsBoolean());
                click(o, i == 0 ? "Turn on the minimap" : "Turn on party pings");
                assertTrue(cfg(key).getAsBoolean(), key);
            } else no(o, "Turn on");
            if (i == 1) { has(o = click(o, "Back"), "1/5"); has(o = click(o, "Next"), "2/5"); }
            // The last step shows Finish instead of Next.
            if (i < 4) o = click(o, "Next");
        }
        has(click(o, "Finish"), "[screen] HelpScreen");
        has(click(run("frame"), "▶ Start setup tour"), "[screen] TourOverlay");
        has(run("esc"), "[screen] HelpScreen");
    }
}
