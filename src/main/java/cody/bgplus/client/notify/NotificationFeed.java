/*
 * Reads the bundled news list from the classpath once and compares its ids with seenNews in the
 * config. NewsScreen calls markAllSeen when it opens, and hasUnseen reports whether any id is
 * still missing from the config.
 */
package cody.bgplus.client.notify;

import cody.bgplus.client.config.ModConfig;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** "What's New": the items bundled in {@code assets/bgplus/news.json}; seen ids are kept in {@link ModConfig#seenNews}. */
@Environment(EnvType.CLIENT)
public final class NotificationFeed {
    private NotificationFeed() {}

    private static final Logger LOG = LoggerFactory.getLogger("Blockgame+/News");
    private static List<Item> items;

    @Environment(EnvType.CLIENT)
    public record Item(String id, String title, List<String> body) {}

    public static synchronized List<Item> items() {
        if (items == null) {
            try (InputStream in = NotificationFeed.class.getResourceAsStream("/assets/bgplus/news.json")) {
                // A missing resource, an empty file (Gson returns null and List.of throws) or bad
                // JSON all leave an empty list, which is cached just like a real one.
                items = in == null ? List.of() : List.of(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Item[].class));
            } catch (Exception e) {
                LOG.warn("could not read news.json: {}", e.toString());
                items = List.of();
            }
        }
        return items;
    }

    public static boolean hasUnseen() {
        List<String> seen = ModConfig.get().seenNews;
        // With no items this is false, so nothing is reported as new.
        return items().stream().anyMatch(i -> !seen.contains(i.id()));
    }

    /** Marks every item seen, and saves. */
    public static void markAllSeen() {
        List<String> seen = ModConfig.get().seenNews;
        // Only absent ids are added, so repeated calls leave no duplicates.
        for (Item i : items()) if (!seen.contains(i.id())) seen.add(i.id());
        AutoConfig.getConfigHolder(ModConfig.class).save();
    }
}
