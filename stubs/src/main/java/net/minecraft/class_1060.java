/* Stand-in for the texture registry. */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

    /**
     * An id already in use loses its old texture here without that texture being closed, unlike
     * the game, which closes the replaced texture.
     */
    public void method_4616(class_2960 id, class_1044 texture) { textures.put(id, texture); }

    public void method_4615(class_2960 id) {
        class_1044 t = textures.remove(id);
        if (t != null) t.close();
    }
}
