/* Stand-in for the game's changeable text: its own string, a style, and appended texts. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) { this.content = content; }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /**
     * Only a literal string here; the game's text content can also be translated, a key binding or
     * other kinds.
     */
    public String content() { return content; }

    public class_2583 style() { return style; }

    public List<class_2561> siblings() { return siblings; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }
}
