/* Stand-in for the game's font: 6 px a character (colour codes take no width), 9 px a line. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        String plain = text.replaceAll("\u00a7.", "");
        return 6 * plain.codePointCount(0, plain.length());
    }

    /** Word-wraps to {@code width} pixels; a word longer than a line stands alone. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && method_1727(next) > width) {
                lines.add(new class_5481(line.toString()));
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        lines.add(new class_5481(line.toString()));
        return lines;
    }
}
