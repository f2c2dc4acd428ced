/*
 * Checks the timing of a requested container close, driven through host ticks, and the cases that
 * cancel it.
 */
package cody.bgplus.client;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.HostTest;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A requested close waits for the minimum delay and a quiet player (or the give-up time), else is dropped. */
class SilentReadCloserTest extends HostTest {
    static final List<String> CLOSE = List.of("[packet] close-container 5");
    static final String JOIN = "join Steve play.example.net resource";

    static List<String> packets(String... lines) throws Exception { return lines(run(lines), "[packet]"); }

    @Test
    void closesOnceQuietOrAtGiveUp() throws Exception {
        run(JOIN);
        // One immediate tick sends nothing, because the minimum delay has not passed. After 150 ms
        // it closes.
        SilentReadCloser.requestClose(5);
        assertEquals(List.of(), packets("tick"));
        assertEquals(CLOSE, packets("wait 150", "tick", "tick"));

        SilentReadCloser.requestClose(5);
        // The use at 200 ms restarts the quiet wait. About 650 ms after it there is still no
        // close, and about 900 ms after it the close goes out.
        assertEquals(List.of(), packets("wait 200", "use block", "wait 650", "tick"));
        assertEquals(CLOSE, packets("wait 250", "tick"));

        // kept busy: the open container (the requested one) closes at the give-up time
        run("container 5");
        SilentReadCloser.requestClose(5);
        long t = System.currentTimeMillis();
        List<String> out;
        // Keeps the player busy every 300 ms, giving up after 4 s.
        do out = packets("use block", "wait 300", "tick"); while (out.isEmpty() && System.currentTimeMillis() - t < 4000);
        long took = System.currentTimeMillis() - t;
        assertEquals(CLOSE, out);
        // With constant activity, the close is expected between 2.5 and 3.5 s after the request.
        assertTrue(took >= 2500 && took < 3500, "" + took);
        run("leave");
    }

    @Test
    void otherContainerOrLeavingDropsTheRequest() throws Exception {
        run(JOIN, "container 5");
        SilentReadCloser.requestClose(5);
        // Opening another container drops the request, so reopening 5 later closes nothing.
        assertEquals(List.of(), packets("container 7", "wait 900", "tick", "container 5", "wait 150", "tick"));
        SilentReadCloser.requestClose(5);
        // Leaving the server also drops a pending request.
        assertEquals(List.of(), packets("leave", "tick", JOIN, "container 5", "wait 900", "tick"));
        run("leave");
    }
}
