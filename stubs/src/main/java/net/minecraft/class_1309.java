/* Stand-in for a living entity: health and whether it is alive. */
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health = 20f, maxHealth = 20f;
    private boolean dead;

    public float method_6032() { return health; }

    public float method_6063() { return maxHealth; }

    @Override public boolean method_5805() { return !dead && health > 0; }

    /** Host stand-in: hurt, heal or kill. */
    public void setHealth(float health, float maxHealth, boolean dead) {
        this.health = health; this.maxHealth = maxHealth; this.dead = dead;
    }
}
