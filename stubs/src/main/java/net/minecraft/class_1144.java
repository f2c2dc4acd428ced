/* Stand-in for the sound output: sounds played are printed. */
package net.minecraft;

import net.minecraft.client.main.Main;

public class class_1144 {
    public void method_4873(class_1113 sound) { Main.print("[sound] " + sound.method_4775()); }
}
