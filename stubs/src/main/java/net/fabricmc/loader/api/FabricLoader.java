/*
 * Stand-in for the mod loader: the game folder, its config folder, and the ids of the loaded mods.
 * The host stand-in (net.minecraft.client.main.Main) creates the one instance.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final Set<String> mods;

    public FabricLoader(Path gameDir, Set<String> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
        instance = this;
    }

    public static FabricLoader getInstance() { return instance; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public boolean isModLoaded(String id) { return mods.contains(id); }
}
