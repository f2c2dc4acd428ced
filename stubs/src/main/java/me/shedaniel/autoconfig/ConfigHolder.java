/* Stand-in for the config library's holder of the live config. */
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public final class ConfigHolder<T extends ConfigData> {
    private final ConfigSerializer<T> serializer;
    private T config;

    ConfigHolder(ConfigSerializer<T> serializer) { this.serializer = serializer; }

    public T getConfig() { return config; }

    /**
     * A config that cannot be read throws here, whereas the real library logs it and falls back to
     * the defaults.
     */
    public void load() {
        try {
            config = serializer.deserialize();
        } catch (Exception e) {
            throw new IllegalStateException("could not read the config", e);
        }
    }

    public void save() {
        try {
            serializer.serialize(config);
        } catch (Exception e) {
            throw new IllegalStateException("could not write the config", e);
        }
    }
}
