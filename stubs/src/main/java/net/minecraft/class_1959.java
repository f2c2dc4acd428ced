/* Stand-in for the game's biome (only its key is used). */
package net.minecraft;

public final class class_1959 {
    private class_1959() {}
}
