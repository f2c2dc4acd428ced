/*
 * Checks that the welcome chat prompt appears once, about six seconds after joining an allowed
 * server, and never again once setupPromptShown is saved.
 */
package cody.bgplus.client.help;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.HostTest;
import cody.bgplus.client.config.ModConfig;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

class WelcomePromptTest extends HostTest {
    static List<String> chat(String... cmds) throws Exception { return lines(run(cmds), "[chat]"); }

    @Test
    void promptsOnceSixSecondsAfterJoiningAnAllowedServer() throws Exception {
        // The tick starts the host, so ModConfig exists before the list is changed.
        run("tick");
        ModConfig.get().allowedServers.add("example.net");
        // A host outside the list gets no prompt, even after 6.2 s.
        assertEquals(List.of(), chat("join Steve other.org resource", "wait 6200", "leave"));
        // Nothing by 5 s, then exactly one message by 6.2 s.
        assertEquals(List.of(), chat("join Steve play.example.net resource", "wait 5000"));
        List<String> c = chat("wait 1200");
        assertEquals(1, c.size());
        assertTrue(c.get(0).contains("Welcome") && c.get(0).contains("{run: /bgplus guide setup}"), c.get(0));
        assertTrue(JsonParser.parseString(Files.readString(gameDir.resolve("config/bgplus.json")))
                .getAsJsonObject().get("setupPromptShown").getAsBoolean());
        // The saved flag stops any repeat on a later join.
        assertEquals(List.of(), chat("leave", "join Steve play.example.net resource", "wait 6200"));
        List<String> o = run("cmd bgplus guide setup", "frame");
        assertTrue(o.contains("[screen] HelpScreen") && o.contains("text 204 44 Quick setup"), o.toString());
    }
}
