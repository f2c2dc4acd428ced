/* Stand-in for the local player. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * Unlike the game's local player, this one is made without a client or world.
 */
public class class_746 extends class_1657 {
    public class_634 field_3944;

    public class_746(GameProfile profile, class_634 connection) {
        super(profile);
        this.field_3944 = connection;
    }
}
