// Stand-in for the web server the mod fetches map tiles and help pages from: serves
// <folder>/map/<dim>/<rx>_<rz>.png tiles with a listing, and <folder>/help/*.json entries
// with the files of <folder>/help/media/.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class MapServer {

    private static final Pattern TILE = Pattern.compile("(-?\\d+)_(-?\\d+)\\.png");

    private final HttpServer http;
    private final Path folder;

    private MapServer(HttpServer http, Path folder) {
        this.http = http;
        this.folder = folder;
    }

    /** Starts serving folder on 127.0.0.1:port (0 picks a free port, see getPort()). */
    public static MapServer start(int port, Path folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        MapServer server = new MapServer(http, folder);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            if (!ex.getRequestMethod().equals("GET")) {
                notFound(ex);
            } else if (path.equals("/map/list")) {
                String dim = queryParam(ex.getRequestURI().getRawQuery(), "dim");
                if (dim == null || !isFileName(dim)) {
                    notFound(ex);
                } else {
                    sendJson(ex, tileList(folder.resolve("map").resolve(dim)));
                }
            } else if (path.startsWith("/map/tiles/")) {
                String[] parts = path.substring("/map/tiles/".length()).split("/", -1);
                String dim = parts.length == 2 ? decode(parts[0]) : null;
                String tile = parts.length == 2 ? decode(parts[1]) : null;
                if (dim == null || !isFileName(dim) || !TILE.matcher(tile).matches()) {
                    notFound(ex);
                } else {
                    sendFile(ex, folder.resolve("map").resolve(dim).resolve(tile), "image/png");
                }
            } else if (path.equals("/help/manifest")) {
                sendJson(ex, helpManifest());
            } else if (path.startsWith("/help/media/")) {
                String name = decode(path.substring("/help/media/".length()));
                if (!isFileName(name)) {
                    notFound(ex);
                } else {
                    String type = URLConnection.guessContentTypeFromName(name);
                    sendFile(ex, folder.resolve("help").resolve("media").resolve(name),
                            type != null ? type : "application/octet-stream");
                }
            } else {
                notFound(ex);
            }
        }
    }

    private static JsonObject tileList(Path dimFolder) throws IOException {
        JsonArray tiles = new JsonArray();
        for (Path file : filesIn(dimFolder)) {
            Matcher m = TILE.matcher(file.getFileName().toString());
            if (m.matches()) {
                JsonArray tile = new JsonArray();
                tile.add(Integer.parseInt(m.group(1)));
                tile.add(Integer.parseInt(m.group(2)));
                tile.add(mtimeSeconds(file));
                tiles.add(tile);
            }
        }
        JsonObject body = new JsonObject();
        body.add("tiles", tiles);
        return body;
    }

    private JsonObject helpManifest() throws IOException {
        JsonArray entries = new JsonArray();
        for (Path file : filesIn(folder.resolve("help"))) {
            if (file.getFileName().toString().endsWith(".json")) {
                entries.add(JsonParser.parseString(Files.readString(file)));
            }
        }
        JsonObject media = new JsonObject();
        for (Path file : filesIn(folder.resolve("help").resolve("media"))) {
            media.addProperty(file.getFileName().toString(), mtimeSeconds(file));
        }
        JsonObject body = new JsonObject();
        body.add("entries", entries);
        body.add("media", media);
        return body;
    }

    /** The regular files directly in dir, sorted by name; none if dir does not exist. */
    private static List<Path> filesIn(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(Files::isRegularFile).sorted().toList();
        }
    }

    private static long mtimeSeconds(Path file) throws IOException {
        return Files.getLastModifiedTime(file).to(TimeUnit.SECONDS);
    }

    /** A single name that stays inside the folder it is resolved against. */
    private static boolean isFileName(String name) {
        return !name.isEmpty() && !name.contains("..") && !name.contains("/") && !name.contains("\\");
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Decodes one URL path segment ('+' stays '+' in a path). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange ex, Path file, String contentType) throws IOException {
        if (!Files.isRegularFile(file)) {
            notFound(ex);
        } else {
            send(ex, contentType, Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: MapServer <port> <folder>");
            System.exit(2);
        }
        Path folder = Paths.get(args[1]).toAbsolutePath();
        MapServer server = start(Integer.parseInt(args[0]), folder);
        System.out.println("MapServer listening on http://127.0.0.1:" + server.getPort() + " serving " + folder);
    }
}
