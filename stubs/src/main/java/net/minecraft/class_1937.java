/* Stand-in for a game world: its dimension, blocks, chunks and biomes as the client sees them. */
package net.minecraft;

public abstract class class_1937 {
    private final class_5321<class_1937> dimension;

    protected class_1937(class_5321<class_1937> dimension) { this.dimension = dimension; }

    public abstract boolean method_8608();

    public class_5321<class_1937> method_27983() { return dimension; }

    public abstract class_2680 method_8320(class_2338 pos);

    public abstract class_2791 method_8402(int chunkX, int chunkZ, class_2806 status, boolean create);

    public abstract class_6880<class_1959> method_23753(class_2338 pos);
}
