/*
 * Stand-in for the client's world. The host stand-in sets the one named block the player looks
 * at and the biome everywhere; every other block is air and every chunk counts as loaded.
 */
package net.minecraft;

public class class_638 extends class_1937 {
    private static final class_2680 AIR = new class_2680(new class_2248("Air"));
    private final class_2791 chunk = new class_2791();
    private class_2338 namedPos;
    private class_2680 namedState;
    private class_6880<class_1959> biome = new class_6880<>(null);

    public class_638(String dimensionPath) {
        super(new class_5321<>(class_2960.method_60655("minecraft", dimensionPath)));
    }

    /** Host stand-in: the block at {@code pos} is named {@code name}. */
    public void setBlock(class_2338 pos, String name) {
        namedPos = pos;
        namedState = new class_2680(new class_2248(name));
    }

    /** Host stand-in: the biome at every position. */
    public void setBiome(String path) {
        biome = new class_6880<>(new class_5321<>(class_2960.method_60655("minecraft", path)));
    }

    @Override public boolean method_8608() { return true; }

    @Override public class_2680 method_8320(class_2338 pos) { return pos.equals(namedPos) ? namedState : AIR; }

    @Override public class_2791 method_8402(int chunkX, int chunkZ, class_2806 status, boolean create) { return chunk; }

    @Override public class_6880<class_1959> method_23753(class_2338 pos) { return biome; }
}
