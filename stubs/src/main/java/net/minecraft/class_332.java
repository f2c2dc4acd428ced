/*
 * Stand-in for the draw target of one frame: each draw prints one line in screen coordinates
 * (text and textures always, fills when the frame asked for them).
 */
package net.minecraft;

import java.util.function.Function;

import net.minecraft.client.main.Main;

public class class_332 {
    private final class_4587 pose = new class_4587();
    private final boolean fills;

    public class_332(boolean fills) { this.fills = fills; }

    public class_4587 method_51448() { return pose; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (!fills) return;
        long[] a = pose.apply(x1, y1), b = pose.apply(x2, y2);
        Main.print(String.format("fill %d %d %d %d %08X", a[0], a[1], b[0], b[1], color));
    }

    /**
     * Colour and shadow are ignored in this stub, while the game draws the text with both.
     */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        long[] p = pose.apply(x, y);
        Main.print("text " + p[0] + " " + p[1] + " " + Main.plain(text));
        return x + font.method_1727(text);
    }

    public int method_51430(class_327 font, class_5481 line, int x, int y, int color, boolean shadow) {
        return method_51433(font, line.text, x, y, color, shadow);
    }

    public void method_25300(class_327 font, String text, int centreX, int y, int color) {
        method_51433(font, text, centreX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_25302(Function<class_2960, class_1921> layer, class_2960 id, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        layer.apply(id);
        long[] p = pose.apply(x, y), s = pose.scale(width, height);
        Main.print("texture " + id + " " + p[0] + " " + p[1] + " " + s[0] + " " + s[1]);
    }

    /**
     * Clips nothing in this stub, unlike the game, which limits later draws to this rectangle
     * until the scissor is turned off.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}
}
