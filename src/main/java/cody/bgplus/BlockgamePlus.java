/*
 * Sets up the client side at startup: registers the settings, starts each feature's own listeners,
 * adds the map and ping key bindings and builds the /bgplus command tree. All of this happens in
 * onInitializeClient. Afterwards the work runs inside the tick callback and the command handlers
 * registered here. The config is registered before the features so that ModConfig.get already has
 * a holder when any of them reads it.
 */
package cody.bgplus;

import cody.bgplus.client.BlurCompat;
import cody.bgplus.client.SilentReadCloser;
import cody.bgplus.client.config.ModConfig;
import cody.bgplus.client.features.PartyFeature;
import cody.bgplus.client.features.PartyPingFeature;
import cody.bgplus.client.help.FirstRunPrompt;
import cody.bgplus.client.help.HelpScreen;
import cody.bgplus.client.help.HelpSync;
import cody.bgplus.client.map.MapScreen;
import cody.bgplus.client.map.MinimapFeature;

import com.mojang.brigadier.arguments.StringArgumentType;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's client entrypoint: registers the config, the features, the key bindings and {@code /bgplus}. */
@Environment(EnvType.CLIENT)
public class BlockgamePlus implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("Blockgame+");

    /**
     * The map binding defaults to the M key; the ping binding starts with no key (-1) until the
     * player assigns one.
     */
    private static final int KEY_M = 77;
    private static final int KEY_UNBOUND = -1;

    @Override
    public void onInitializeClient() {
        AutoConfig.register(ModConfig.class, GsonConfigSerializer::new);
        BlurCompat.ensureExcluded();
        SilentReadCloser.register();
        new PartyFeature().register();
        new PartyPingFeature().register();
        new MinimapFeature().register();
        FirstRunPrompt.register();
        HelpSync.register();

        class_304 mapKey = KeyBindingHelper.registerKeyBinding(new class_304("key.bgplus.map", KEY_M, "category.bgplus"));
        class_304 pingKey = KeyBindingHelper.registerKeyBinding(new class_304("key.bgplus.ping", KEY_UNBOUND, "category.bgplus"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each loop drains every press queued since the last tick, so quick repeated presses
            // are not lost. A map press while client.field_1687 is null is consumed without
            // opening anything.
            while (mapKey.method_1436()) {
                if (client.field_1687 != null) client.method_1507(new MapScreen());
            }
            while (pingKey.method_1436()) PartyPingFeature.tryPing(client);
        });

        // guide on its own opens the help screen with a null topic; guide <topic> takes one word
        // without spaces. Each handler returns 1, Brigadier's count for a single success.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommandManager.literal("bgplus")
                        .then(ClientCommandManager.literal("guide")
                                .executes(ctx -> { HelpScreen.open(null); return 1; })
                                .then(ClientCommandManager.argument("topic", StringArgumentType.word())
                                        .executes(ctx -> { HelpScreen.open(StringArgumentType.getString(ctx, "topic")); return 1; })))
                        .then(ClientCommandManager.literal("fixblur")
                                .executes(ctx -> {
                                    // The blur subcommand sends whatever message
                                    // BlurCompat.reapply returns back to the player as chat
                                    // feedback.
                                    ctx.getSource().sendFeedback(class_2561.method_43470(BlurCompat.reapply()));
                                    return 1;
                                }))));
        LOGGER.info("[Blockgame+] started");
    }
}
