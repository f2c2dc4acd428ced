/* Stand-in for the container the player has open (id 0 is the player's own inventory). */
package net.minecraft;

public class class_1703 {
    public final int field_7763;

    public class_1703(int syncId) { this.field_7763 = syncId; }
}
