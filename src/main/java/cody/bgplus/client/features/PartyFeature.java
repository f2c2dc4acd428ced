package cody.bgplus.client.features;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.community.PartyRelayClient;
import cody.bgplus.client.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_746;

/**
 * The party: keeps the relay link in line with the configured party channel on an allowed server,
 * and sends this player's health to the party whenever it changes.
 */
@Environment(EnvType.CLIENT)
public class PartyFeature {
    /** hp, max and alive as last sent; null when nothing was sent on this link. */
    private static int[] lastSent = null;

    /** The party channel, or null when not in a party. */
    public static String partyChannelKey() {
        String channel = ModConfig.get().partyChannel;
        return channel == null || channel.isBlank() ? null : channel.trim();
    }

    public void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            class_746 player = client.field_1724;
            if (player == null) return;
            ModConfig c = ModConfig.get();
            String channel = ServerGuard.isAllowed() ? partyChannelKey() : null;
            PartyRelayClient.update(channel, c.partyRelayToken, player.method_7334().getName());
            if (!PartyRelayClient.isConnected()) { lastSent = null; return; }
            int[] now = {(int) Math.ceil(player.method_6032()), (int) Math.ceil(player.method_6063()), player.method_5805() ? 1 : 0};
            if (!java.util.Arrays.equals(now, lastSent)) {
                PartyRelayClient.sendHealth(now[0], now[1], now[2] == 1);
                lastSent = now;
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            PartyRelayClient.disconnect();
            lastSent = null;
        });
    }
}
