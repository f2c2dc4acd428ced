/*
 * Checks the first start: the defaults written to bgplus.json, key bindings that act only inside a
 * world, and the merge of the mod's screen names into an existing blur.json. It also checks each
 * outcome of the fixblur command. userBlurConfig runs before the host's first run, so the user's
 * file exists at startup.
 */
package cody.bgplus;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.client.config.ModConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start: config defaults, key bindings, and the blur exclusions with /bgplus fixblur. */
class StartTest extends HostTest {
    static Path blur() { return gameDir.resolve("config/blur.json"); }

    static JsonObject json(String file) throws Exception {
        return JsonParser.parseString(Files.readString(gameDir.resolve(file))).getAsJsonObject();
    }

    /**
     * Runs the command and returns every printed line as one string.
     */
    static String fix() throws Exception { return run("cmd bgplus fixblur").toString(); }

    @BeforeAll
    static void userBlurConfig() throws Exception {
        Files.createDirectories(blur().getParent());
        // The user's radius and excluded screen must both survive the merge.
        Files.writeString(blur(), "{\"blurRadius\":7,\"forceDisabledScreens\":[\"x.Y\"]}");
    }

    @Test
    void startWritesDefaultsAndBindsKeys() throws Exception {
        // a press outside a world opens nothing and is not kept for later
        assertEquals(List.of(), lines(run("key key.bgplus.map", "tick", "join Steve play.example.net resource", "tick"), "[screen]"));
        JsonObject c = json("config/bgplus.json");
        assertEquals("false false false \"\" \"\"", String.join(" ", List.of(c.get("partyPingEnabled"), c.get("minimapEnabled"),
                c.get("offlineMode"), c.get("mapServerUrl"), c.get("partyRelayUrl")).stream().map(String::valueOf).toList()));
        assertEquals(List.of("[screen] MapScreen"), lines(run("key key.bgplus.map", "tick"), "[screen]"));
        ModConfig.get().partyPingEnabled = true;
        assertTrue(run("esc", "key key.bgplus.ping", "tick").toString().contains("not in a party"));
        run("leave");
    }

    @Test
    void blurExclusionsMergedAndReapplied() throws Exception {
        // This starts the host in case this test runs first, because JUnit does not fix the order
        // of these tests.
        run();
        JsonObject b = json("config/blur.json");
        var screens = b.getAsJsonArray("forceDisabledScreens").asList().stream().map(e -> e.getAsString()).toList();
        assertEquals(7, b.get("blurRadius").getAsInt());
        // Twelve entries means the user's one plus eleven added by the mod.
        assertEquals(12, screens.size());
        assertEquals("x.Y", screens.get(0));
        assertTrue(screens.contains("cody.bgplus.client.map.MapScreen"));
        assertTrue(fix().contains("already configured"), fix());

        String h = "\"cody.bgplus.client.help.HelpScreen\"";
        // Removes the HelpScreen entry together with its trailing comma. This keeps the JSON valid
        // only while that entry is not the last one.
        Files.writeString(blur(), Files.readString(blur()).replace(h + ",", ""));
        assertTrue(fix().contains("Blur+ updated"));
        assertTrue(Files.readString(blur()).contains(h));

        Files.writeString(blur(), "{");
        // When the file cannot be parsed it is left untouched.
        assertTrue(fix().contains("Couldn't update"));
        assertEquals("{", Files.readString(blur()));

        Files.delete(blur());
        // With no file, the command reports Blur+ as not detected and creates nothing.
        assertTrue(fix().contains("not detected"));
        assertFalse(Files.exists(blur()));
    }
}
