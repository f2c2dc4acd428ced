package cody.bgplus.client.help;

import cody.bgplus.client.NetGuard;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Help-pane media (images and GIF animations). A file is read from the server
 * (/help/media/{name}, cached on disk) when the server file source is enabled and the client is online,
 * otherwise from the bundled help/media/ resources or the game directory's bgplus/help/media/ folder.
 * Frames are decoded off-thread to PNG; an animated GIF (all frames composited, honouring each
 * frame's disposal — not just frame 0) plays back by swapping a cheap texture on the render thread.
 */
@Environment(EnvType.CLIENT)
public final class HelpMedia {
    private HelpMedia() {}
    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/Help");

    /** Current texture for one image: its id plus its natural pixel size (for aspect). */
    @Environment(EnvType.CLIENT)
    public record Tex(class_2960 rl, int w, int h) {}

    @Environment(EnvType.CLIENT)
    private static final class Media {
        volatile boolean ready = false;
        volatile boolean animated = false;
        volatile List<byte[]> framePng;   // one entry per GIF frame (or the single static image)
        volatile int[] delays;            // per-frame ms
        volatile long total = 1;
        class_2960 rl;
        class_1043 cur;
        int curIdx = -1;
        long start;
        int w, h;
    }
    private static final Map<String, Media> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> FAILED = new ConcurrentHashMap<>();

    // Server file source settings.
    private static volatile boolean serverEnabled = false;
    private static volatile String serverBase = null;
    private static final Map<String, Integer> SERVER_MEDIA = new ConcurrentHashMap<>();

    /**
     * A single daemon thread decodes media one at a time and does not keep the JVM alive.
     */
    private static final ExecutorService DECODE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bgplus-help-media"); t.setDaemon(true); return t;
    });

    /** Updates the server file source and the known server media (name to mtime). */
    public static void setServer(boolean enabled, String base, Map<String, Integer> media) {
        serverEnabled = enabled; serverBase = base;
        SERVER_MEDIA.clear();
        if (media != null) SERVER_MEDIA.putAll(media);
        // Clearing failures, and the finished loads that found nothing, lets names that failed
        // under the old settings be retried.
        FAILED.clear(); // allow files that may now be available to load
        CACHE.values().removeIf(m -> m.ready && (m.framePng == null || m.framePng.isEmpty()));
    }

    /** Begin loading (once) and return the current frame's texture, or null while loading/failed. */
    public static Tex get(String name) {
        if (name == null || name.isBlank() || FAILED.containsKey(name)) return null;
        Media m = CACHE.get(name);
        if (m == null) {
            // The placeholder is cached before decoding is submitted, so repeated calls during
            // loading do not queue a second decode of the same name.
            m = new Media(); CACHE.put(name, m); Media fm = m;
            DECODE.submit(() -> load(name, fm));
            return null;
        }
        if (!m.ready) return null;
        // A finished load with no frames means every source failed. The name is marked failed so
        // later calls return at once until setServer clears the set; its cache entry is dropped so
        // that the call after that loads it again.
        if (m.framePng == null || m.framePng.isEmpty()) { FAILED.put(name, true); CACHE.remove(name); return null; }
        long now = System.currentTimeMillis();
        // Textures are created lazily on the calling (render) thread, never on the decode thread.
        // The first show also fixes the animation start time.
        if (m.rl == null) { m.rl = rlFor(name); m.start = now; showFrame(m, 0); }
        else if (m.animated) {
            int idx = frameIndex(m, now);
            if (idx != m.curIdx) showFrame(m, idx);
        }
        return m.rl == null ? null : new Tex(m.rl, m.w, m.h);
    }

    private static void load(String name, Media m) {
        try {
            byte[] bytes = readBytes(name);
            if (bytes == null) { m.framePng = List.of(); return; }
            if (name.toLowerCase(Locale.ROOT).endsWith(".gif")) {
                Frames f = decodeGif(bytes);
                long tot = 0; for (int d : f.delays) tot += d;
                m.animated = true; m.framePng = f.png; m.delays = f.delays; m.total = Math.max(1, tot);
            } else {
                // A static image keeps its original bytes as its single frame; showFrame decodes
                // them on the render thread.
                m.animated = false; m.framePng = List.of(bytes); m.delays = new int[]{100}; m.total = 1;
            }
        } catch (Exception e) {
            LOG.warn("help media load failed: {}", name, e); m.framePng = List.of();
        } finally {
            // ready is set last, in every outcome, so get() sees framePng already assigned; the
            // volatile write publishes the other fields.
            m.ready = true;
        }
    }

    private static int frameIndex(Media m, long now) {
        // Playback loops: t wraps within the total of all delays. With delays {100, 200}, an
        // elapsed time of 350 gives t=50, which is frame 0.
        long t = (now - m.start) % m.total;
        long acc = 0;
        for (int i = 0; i < m.delays.length; i++) {
            acc += m.delays[i];
            if (t < acc) return i;
        }
        // This is reached only if total exceeds the sum of the delays, which happens only when
        // that sum is 0 and total was floored to 1.
        return m.delays.length - 1;
    }

    private static void showFrame(Media m, int idx) {
        try {
            class_1011 img = class_1011.method_49277(m.framePng.get(idx));
            class_1043 tex = new class_1043(img);
            class_310.method_1551().method_1531().method_4616(m.rl, tex);
            // The new texture is registered under the same id before the old one is closed, so the
            // id never points at a closed texture.
            class_1043 old = m.cur; m.cur = tex; m.curIdx = idx; m.w = img.method_4307(); m.h = img.method_4323();
            if (old != null) { try { old.close(); } catch (Exception ignored) {} }
        } catch (Exception e) {
            // A first frame that cannot be decoded leaves no texture: the media counts as failed.
            if (m.cur == null) { m.rl = null; m.framePng = List.of(); }
        }
    }

    private static class_2960 rlFor(String name) {
        // Texture ids only allow [a-z0-9_./-], so every other character, '_' and capitals included,
        // becomes '_' + its hex code + '_'. Different names therefore keep different ids.
        return class_2960.method_60655("bgplus", "help/" + Pattern.compile("[^a-z0-9./-]").matcher(name)
                .replaceAll(c -> "_" + Integer.toHexString(c.group().codePointAt(0)) + "_"));
    }

    private static byte[] readBytes(String name) {
        // Server source, when serving files is enabled and the client is online.
        if (serverEnabled && serverBase != null && !serverBase.isBlank() && NetGuard.online()) {
            Integer mtime = SERVER_MEDIA.get(name);
            if (mtime != null) {
                // Only names listed by the server are fetched. On a miss or a failure the bundled
                // copy and then the game folder are tried.
                byte[] b = serverMediaBytes(name, mtime);
                if (b != null) return b;
                // Server failed — fall through to the bundled pack copy as a fallback.
            }
        }
        // Bundled pack copy (works offline / when not served).
        try (InputStream in = HelpMedia.class.getResourceAsStream("/assets/bgplus/help/media/" + name)) {
            if (in != null) return in.readAllBytes();
        } catch (Exception ignored) {}
        try {
            Path base = FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("help").resolve("media").normalize();
            Path p = base.resolve(name).normalize();
            // Both paths are normalized before the prefix check, so a name with ".." segments
            // cannot resolve outside the media folder; the base itself (for example an empty name)
            // is refused too.
            if (!p.startsWith(base) || p.equals(base)) return null;
            if (!Files.isRegularFile(p)) return null;
            return Files.readAllBytes(p);
        } catch (Exception e) { return null; }
    }

    /** Fetches a server media file, caching it on disk keyed by mtime (returned when unchanged). */
    private static byte[] serverMediaBytes(String name, int mtime) {
        Path cacheDir = FabricLoader.getInstance().getGameDir().resolve("bgplus").resolve("help-webcache");
        // '/' is also replaced here, so a name cannot place cache files in subdirectories.
        String safe = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        // The mtime in the file name means a changed server file misses the cache and is
        // downloaded again.
        Path cache = cacheDir.resolve(safe + "_" + mtime);
        try { if (Files.isRegularFile(cache)) return Files.readAllBytes(cache); } catch (Exception ignored) {}

        // URLEncoder writes a space as '+', which a URL path keeps as a plus sign: use %20.
        byte[] bytes = download("/help/media/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        if (bytes == null) return null;
        try {
            Files.createDirectories(cacheDir);
            Files.write(cache, bytes);
            // Remove cached copies of older versions of this file.
            String prefix = safe + "_";
            try (Stream<Path> s = Files.list(cacheDir)) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    String fn = p.getFileName().toString();
                    // Only the file just written is kept. Any other entry sharing the "<safe>_"
                    // prefix is treated as an older version and deleted; a different name that
                    // starts with the same prefix matches as well.
                    if (fn.startsWith(prefix) && !p.equals(cache)) { try { Files.deleteIfExists(p); } catch (Exception ignored) {} }
                }
            }
        } catch (Exception ignored) {}
        return bytes;
    }

    private static byte[] download(String path) {
        try {
            String url = serverBase.trim() + path;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000); conn.setReadTimeout(20000);
            // Anything other than a 200 response counts as unavailable and falls back to the local
            // sources.
            if (conn.getResponseCode() != 200) { conn.disconnect(); return null; }
            try (InputStream in = conn.getInputStream()) { return in.readAllBytes(); } finally { conn.disconnect(); }
        } catch (Exception e) { return null; }
    }

    @Environment(EnvType.CLIENT)
    private record Frames(List<byte[]> png, int[] delays, int w, int h) {}

    /** Composites every GIF frame onto a full-size canvas, handling per-frame disposal. */
    private static Frames decodeGif(byte[] data) throws Exception {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            // If no image reader accepts the data, the exception is caught in load and the media
            // ends with no frames.
            if (!readers.hasNext()) throw new Exception("no gif reader");
            ImageReader reader = readers.next();
            reader.setInput(iis, false, false);
            int count = reader.getNumImages(true);
            int width = -1, height = -1;
            try {
                IIOMetadata sm = reader.getStreamMetadata();
                if (sm != null) {
                    Node lsd = child(sm.getAsTree(sm.getNativeMetadataFormatName()), "LogicalScreenDescriptor");
                    if (lsd != null) { width = attrInt(lsd, "logicalScreenWidth", -1); height = attrInt(lsd, "logicalScreenHeight", -1); }
                }
            } catch (Exception ignored) {}
            // The logical screen size is preferred, because frames may be smaller than the canvas
            // and offset within it; frame 0's size is used only when the stream metadata gives
            // none.
            if (width <= 0 || height <= 0) { width = reader.getWidth(0); height = reader.getHeight(0); }
            BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            List<byte[]> frames = new ArrayList<>(count);
            int[] delays = new int[count];
            BufferedImage saved = null;   // restore-to-previous snapshot
            String prevDisposal = "none";
            int prevX = 0, prevY = 0, prevW = 0, prevH = 0;
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                IIOMetadata md = reader.getImageMetadata(i);
                Node tree = md.getAsTree(md.getNativeMetadataFormatName());
                Node desc = child(tree, "ImageDescriptor");
                int x = attrInt(desc, "imageLeftPosition", 0), y = attrInt(desc, "imageTopPosition", 0);
                Node gce = child(tree, "GraphicControlExtension");
                int delay = 100; String disposal = "none";
                // GIF delays are in hundredths of a second, so a delayTime of 7 gives 70 ms. When
                // the GCE has no delay attribute, the fallback of 10 gives 100 ms.
                if (gce != null) { delay = attrInt(gce, "delayTime", 10) * 10; disposal = attrStr(gce, "disposalMethod", "none"); }
                if (delay <= 0) delay = 100;
                // 1) apply the PREVIOUS frame's disposal before drawing this one
                if ("restoreToPrevious".equals(prevDisposal) && saved != null) {
                    g.dispose(); canvas = deepCopy(saved); g = canvas.createGraphics();
                } else if ("restoreToBackgroundColor".equals(prevDisposal)) {
                    // Clear composite makes the previous frame's rectangle fully transparent
                    // rather than painting a background colour; SrcOver is restored so that later
                    // frames blend normally.
                    g.setComposite(AlphaComposite.Clear); g.fillRect(prevX, prevY, prevW, prevH);
                    g.setComposite(AlphaComposite.SrcOver);
                }
                // 2) if THIS frame is restore-to-previous, snapshot the canvas before drawing over it
                if ("restoreToPrevious".equals(disposal)) saved = deepCopy(canvas);
                // 3) draw this frame on top and record a display snapshot
                g.drawImage(frame, x, y, null);
                frames.add(toPng(canvas));
                // Delays are floored at 20 ms, so a 0 or 1 delay that reaches this point still
                // plays at a visible rate instead of spinning.
                delays[i] = Math.max(20, delay);
                prevDisposal = disposal; prevX = x; prevY = y; prevW = frame.getWidth(); prevH = frame.getHeight();
            }
            g.dispose(); reader.dispose();
            return new Frames(frames, delays, width, height);
        }
    }

    private static BufferedImage deepCopy(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics(); g.drawImage(src, 0, 0, null); g.dispose();
        return out;
    }

    private static byte[] toPng(BufferedImage img) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    private static Node child(Node parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (name.equalsIgnoreCase(n.getNodeName())) return n;
        return null;
    }
    private static int attrInt(Node n, String attr, int def) {
        try { Node item = n.getAttributes().getNamedItem(attr); return item == null ? def : Integer.parseInt(item.getNodeValue()); } catch (Exception e) { return def; }
    }
    private static String attrStr(Node n, String attr, String def) {
        try { Node item = n.getAttributes().getNamedItem(attr); return item == null ? def : item.getNodeValue(); } catch (Exception e) { return def; }
    }
}
