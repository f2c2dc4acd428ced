/* Stand-in for a sound played to the player, not placed in the world. */
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 event;

    private class_1109(class_3414 event) { this.event = event; }

    public static class_1109 method_4758(class_3414 event, float pitch) { return new class_1109(event); }

    @Override public class_2960 method_4775() { return event.method_14833(); }
}
