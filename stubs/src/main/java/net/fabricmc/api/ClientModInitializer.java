/* Stand-in for the mod loader's client entrypoint type, named under entrypoints.client in fabric.mod.json. */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
