package cody.bgplus.client;

import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Gate for outbound network calls: once {@link ModConfig#offlineMode} is enabled, {@link #online()}
 * reports false.
 */
@Environment(EnvType.CLIENT)
public final class NetGuard {
    private NetGuard() {}

    public static boolean online() {
        // Read on every call, so toggling offlineMode takes effect on the next check without a
        // restart.
        return !ModConfig.get().offlineMode;
    }
}
