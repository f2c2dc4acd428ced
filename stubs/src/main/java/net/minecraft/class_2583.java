/* Stand-in for the game's text style: only its click and hover actions. */
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);
    private final class_2558 click;
    private final class_2568 hover;

    private class_2583(class_2558 click, class_2568 hover) { this.click = click; this.hover = hover; }

    public class_2583 method_10958(class_2558 click) { return new class_2583(click, hover); }

    public class_2583 method_10949(class_2568 hover) { return new class_2583(click, hover); }

    public class_2558 clickEvent() { return click; }
}
