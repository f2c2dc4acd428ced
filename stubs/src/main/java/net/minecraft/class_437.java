/* Stand-in for a screen: size, font, client, buttons, and the input and draw calls the game makes. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;
    private final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Called on open and on resize: takes the client and the scaled size, drops the buttons, then init. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        method_25426();
    }

    protected void method_25426() {}

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        for (class_4185 b : List.copyOf(buttons)) b.draw(g, field_22793);
    }

    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {}

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    public boolean method_25402(double x, double y, int button) {
        if (button != 0) return false;
        for (class_4185 b : List.copyOf(buttons)) if (b.clicked(x, y)) return true;
        return false;
    }

    public boolean method_25401(double x, double y, double horizontal, double vertical) { return false; }

    public boolean method_25403(double x, double y, int button, double dx, double dy) { return false; }

    protected <T extends class_4185> T method_37063(T button) {
        buttons.add(button);
        return button;
    }
}
