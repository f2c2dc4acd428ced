/* Stand-in for a player: account, messages shown to it, open container. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.Main;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    public class_1703 field_7512 = new class_1703(0);

    public class_1657(GameProfile profile) { this.profile = profile; }

    public GameProfile method_7334() { return profile; }

    public void method_7353(class_2561 message, boolean actionBar) {
        Main.print((actionBar ? "[actionbar] " : "[chat] ") + Main.printable(message));
    }
}
