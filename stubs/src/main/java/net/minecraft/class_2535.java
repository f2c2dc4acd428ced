/* Stand-in for the network link: disconnecting prints the reason and leaves the server. */
package net.minecraft;

import net.minecraft.client.main.Main;

public class class_2535 {
    public void method_10747(class_2561 reason) {
        Main.print("[disconnect] " + Main.printable(reason));
        Main.leave();
    }
}
