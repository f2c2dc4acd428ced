/* Stand-in for a button: drawn as a box with its centred label, pressed by a left click inside it. */
package net.minecraft;

public class class_4185 {
    private final class_2561 label;
    private final class_4241 onPress;
    private final int x, y, width, height;

    private class_4185(class_2561 label, class_4241 onPress, int x, int y, int width, int height) {
        this.label = label; this.onPress = onPress; this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public static class_7840 method_46430(class_2561 label, class_4241 onPress) { return new class_7840(label, onPress); }

    void draw(class_332 g, class_327 font) {
        g.method_25294(x, y, x + width, y + height, 0xFF404040);
        g.method_25300(font, label.getString(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /**
     * Plays no click sound and checks no active or visible state in this stub, unlike the game's
     * button.
     */
    boolean clicked(double mx, double my) {
        if (mx < x || mx >= x + width || my < y || my >= y + height) return false;
        onPress.onPress(this);
        return true;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 label;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        private class_7840(class_2561 label, class_4241 onPress) { this.label = label; this.onPress = onPress; }

        public class_7840 method_46433(int x, int y) { this.x = x; this.y = y; return this; }

        public class_7840 method_46437(int width, int height) { this.width = width; this.height = height; return this; }

        public class_4185 method_46431() { return new class_4185(label, onPress, x, y, width, height); }
    }
}
