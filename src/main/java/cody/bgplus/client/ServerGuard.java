package cody.bgplus.client;

import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Whether the mod's in-game features run on the server the client is connected to: its host must be
 * an {@link ModConfig#allowedServers} entry or a subdomain of one. An empty list allows every server.
 */
@Environment(EnvType.CLIENT)
public final class ServerGuard {
    private ServerGuard() {}

    public static boolean isAllowed() {
        class_642 server = class_310.method_1551().method_1558();
        if (server == null || server.field_3761 == null) return false;
        String host = server.field_3761.split(":", 2)[0].trim().toLowerCase();
        var allowed = ModConfig.get().allowedServers;
        if (allowed.isEmpty()) return true;
        for (String a : allowed) {
            String s = a.trim().toLowerCase();
            if (host.equals(s) || host.endsWith("." + s)) return true;
        }
        return false;
    }
}
