/* Stand-in for the loader API's key binding registry; the host stand-in presses bindings by translation key. */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /** Every registered binding, in registration order (read by the host stand-in). */
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    public static class_304 registerKeyBinding(class_304 binding) {
        REGISTERED.add(binding);
        return binding;
    }
}
