/* Stand-in for a key binding: counts presses until the mod asks. */
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int defaultKey;
    private final String category;
    private int presses;

    public class_304(String translationKey, int defaultKey, String category) {
        this.translationKey = translationKey; this.defaultKey = defaultKey; this.category = category;
    }

    public String method_1431() { return translationKey; }

    public synchronized boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Host stand-in: the key was pressed once. */
    public synchronized void press() { presses++; }
}
