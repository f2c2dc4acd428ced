package cody.bgplus.client.help;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One help topic. This is the JSON schema for a file in
 * {@code assets/bgplus/help/} (or an override in
 * {@code .minecraft/bgplus/help/}).
 *
 * <p>Topics form a tree via {@code parent}. The tree is the table of
 * contents.</p>
 */
@Environment(EnvType.CLIENT)
public class HelpEntry {
    /** Unique id, the lookup key. */
    public String id = "";
    /** Display title. */
    public String title = "";
    /** Parent id, or null / empty for a root topic. */
    public String parent = null;
    /** Sort order within the parent. Lower sorts first. */
    public int order = 0;
    /** Body text as a list of paragraphs. */
    public List<String> body = new ArrayList<>();
    /** Media reference, or null for a text-only topic. */
    public String media = null;
    /** Ids of related topics, for "see also" links. */
    public List<String> related = new ArrayList<>();
    /** Optional setting key for this topic, or null. */
    public String settingKey = null;
    /** Optional tour id for this topic, or null. */
    public String tour = null;

    /** True when this entry has non-blank media or a non-blank body paragraph. */
    public boolean hasContent() {
        // Blank media and blank or null paragraphs do not count, so an entry holding only
        // whitespace has no content.
        if (media != null && !media.isBlank()) return true;
        // body can be null if the JSON sets it to null explicitly; an omitted field keeps the
        // empty default list.
        if (body != null) {
            for (String p : body) if (p != null && !p.isBlank()) return true;
        }
        return false;
    }
}
