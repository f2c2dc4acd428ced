/*
 * Checks that with a map server URL set, help pages come from the server ahead of disk pages.
 * Their media is cached under the file name plus modification time and drawn as textures, and GIF
 * frames animate. lay builds the served folder, disk pages, a two-frame GIF and cache files before
 * the host starts, and MapServer serves srv. The @Order sequence matters: test 1 sets
 * mapServerUrl, and test 2 relies on it.
 */
package cody.bgplus.client.help;

import static org.junit.jupiter.api.Assertions.*;

import cody.bgplus.HostTest;
import cody.bgplus.client.config.ModConfig;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.MapServer;

@TestMethodOrder(OrderAnnotation.class)
class HelpServerTest extends HostTest {
    static MapServer server;
    static Path help, cache;

    static void page(Path dir, String id, String title, String media) throws Exception {
        Files.createDirectories(dir);
        // Titles and ids are pasted into JSON unescaped, so they must not contain quotes.
        Files.writeString(dir.resolve(id + ".json"),
                "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"body\":[\"x\"],\"media\":\"" + media + "\"}");
    }
    static void media(String name, byte[] bytes) throws Exception {
        Path p = Files.write(Files.createDirectories(help.resolve("media")).resolve(name), bytes);
        // The fixed time of 1,000,000 ms is 1000 s, which gives the predictable cache suffix
        // _1000.
        Files.setLastModifiedTime(p, FileTime.fromMillis(1_000_000));
    }

    @BeforeAll
    static void lay() throws Exception {
        help = gameDir.resolve("srv/help");
        cache = Files.createDirectories(gameDir.resolve("bgplus/help-webcache"));
        page(help, "map", "Server map", "anim 1.gif");
        page(help, "shots", "Shots", "shot.png");
        // The disk map page competes with the server's page, and the server's page must win when
        // online. The late page's media is not yet on the server.
        page(gameDir.resolve("bgplus/help"), "map", "Disk map", "anim 1.gif");
        page(gameDir.resolve("bgplus/help"), "late", "Late", "late.png");
        // a 2-frame GIF, 100 ms a frame
        java.io.ByteArrayOutputStream gif = new java.io.ByteArrayOutputStream();
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            w.setOutput(out);
            w.prepareWriteSequence(null);
            for (int i = 0; i < 2; i++) {
                BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
                img.setRGB(i, 0, 0xFF0000);
                IIOMetadata md = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
                String f = md.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(f);
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "10");
                md.setFromTree(f, root);
                w.writeToSequence(new IIOImage(img, null, md), null);
            }
            w.endWriteSequence();
        }
        media("anim 1.gif", gif.toByteArray());
        media("shot.png", png(6, 4));
        Files.write(cache.resolve("anim_1.gif_7"), new byte[] {1});   // an older version
        Files.write(cache.resolve("shot.png_1000"), png(8, 8));        // this version, cached
        server = MapServer.start(0, gameDir.resolve("srv"));
    }
    static byte[] png(int w, int h) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", b);
        return b.toByteArray();
    }
    @AfterAll
    static void stop() { server.stop(); }

    @Test @Order(2)
    void mediaThatFailedLoadsOnceTheServerListsIt() throws Exception {
        // not on the server yet: the load finds nothing, and the guide closes before it is drawn again
        run("leave", "join Steve play.example.net resource", "cmd bgplus guide late", "frame", "wait 300", "leave");
        media("late.png", png(5, 5));
        run("join Steve play.example.net resource");
        Field f = HelpMedia.class.getDeclaredField("SERVER_MEDIA");
        f.setAccessible(true);
        // Waits up to 100 rounds of 50 ms for the rejoin to list late.png in HelpMedia's map.
        for (int i = 0; i < 100 && !((Map<?, ?>) f.get(null)).containsKey("late.png"); i++) run("wait 50");
        run("cmd bgplus guide late");
        assertTrue(poll("texture bgplus:help/late.png").stream().anyMatch(l -> l.endsWith(" 5 5")));
    }

    static List<String> poll(String want) throws Exception {
        // Draws up to 100 frames 50 ms apart, about 5 s, and returns the first frame that matches.
        for (int i = 0; i < 100; i++) {
            List<String> o = run("wait 50", "frame");
            if (o.stream().anyMatch(l -> l.contains(want))) return o;
        }
        return fail(want);
    }

    @Test @Order(1)
    void serverPagesOverrideAndTheirMediaIsCachedAndDrawn() throws Exception {
        run("tick");
        ModConfig c = ModConfig.get();
        c.mapServerUrl = "http://127.0.0.1:" + server.getPort();
        // Offline, the disk page is shown and no texture is drawn.
        c.offlineMode = true;
        List<String> o = run("join Steve play.example.net resource", "cmd bgplus guide map", "frame", "wait 300", "frame");
        assertTrue(o.contains("text 204 44 Disk map") && o.stream().noneMatch(l -> l.startsWith("texture")), o.toString());
        c.offlineMode = false;
        run("leave", "join Steve play.example.net resource", "cmd bgplus guide map");
        poll("text 204 44 Server map");
        // The drawn size 4 3 matches the GIF.
        assertTrue(poll("texture bgplus:help/anim_20_1.gif").stream().anyMatch(l -> l.matches("texture bgplus:help/anim_20_1.gif \\d+ \\d+ 4 3")));
        assertTrue(Files.exists(cache.resolve("anim_1.gif_1000")));
        assertFalse(Files.exists(cache.resolve("anim_1.gif_7")));
        // the frames advance: the texture under the id is replaced as time passes, at the same size
        Field f = class_1060.class.getDeclaredField("textures");
        f.setAccessible(true);
        Map<?, ?> reg = (Map<?, ?>) f.get(class_310.method_1551().method_1531());
        Set<Object> seen = new HashSet<>();
        // Two frames yet three distinct values under one id means the registry entry is replaced
        // with new objects as time passes.
        for (int i = 0; i < 30 && seen.size() < 3; i++) {
            assertTrue(run("wait 40", "frame").stream().anyMatch(l -> l.endsWith(" 4 3")));
            seen.add(reg.get(class_2960.method_60655("bgplus", "help/anim_20_1.gif")));
        }
        assertEquals(3, seen.size());
        run("cmd bgplus guide shots");
        assertTrue(poll("texture bgplus:help/shot.png").stream().anyMatch(l -> l.matches("texture bgplus:help/shot.png \\d+ \\d+ 8 8")));
    }
}
