/* Stand-in for the play connection: packets sent are printed. */
package net.minecraft;

import net.minecraft.client.main.Main;

public class class_634 {
    private final class_2535 link = new class_2535();

    public void method_52787(class_2596 packet) { Main.print("[packet] " + packet); }

    public class_2535 method_48296() { return link; }
}
