/* Stand-in for the config library's JSON serializer: the loader's config folder, <name>.json, through gson. */
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import net.fabricmc.loader.api.FabricLoader;

public class GsonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Class<T> configClass;
    private final Path file;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.configClass = configClass;
        this.file = FabricLoader.getInstance().getConfigDir().resolve(definition.name() + ".json");
    }

    @Override
    public void serialize(T config) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(config));
    }

    @Override
    public T deserialize() throws Exception {
        if (Files.isRegularFile(file)) {
            T loaded = GSON.fromJson(Files.readString(file), configClass);
            // A file holding no JSON object gives the defaults here, whereas the real serializer
            // returns gson's null as it is.
            if (loaded != null) return loaded;
        }
        return configClass.getDeclaredConstructor().newInstance();
    }
}
