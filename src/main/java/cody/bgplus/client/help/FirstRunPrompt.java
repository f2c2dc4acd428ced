/*
 * Shows a one-time chat welcome with a clickable setup command, a few seconds after joining a
 * server that ServerGuard allows. A persisted config flag keeps it from showing again across runs,
 * and a static field covers repeated joins within one run. The delayed task returns to the client
 * thread before it touches game state.
 */
package cody.bgplus.client.help;

import cody.bgplus.client.ServerGuard;
import cody.bgplus.client.config.ModConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;

/**
 * One-time welcome prompt shown after joining an allowed server. Persists via
 * {@link ModConfig#setupPromptShown}; it just prints a chat message with a clickable
 * quick-setup link.
 */
@Environment(EnvType.CLIENT)
public final class FirstRunPrompt {

    private FirstRunPrompt() {}

    /**
     * Set alongside the config flag, so a later join in the same run exits early.
     */
    private static boolean shownThisSession = false;

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Wait a few seconds after joining before prompting.
            CompletableFuture.delayedExecutor(6, TimeUnit.SECONDS)
                .execute(() -> class_310.method_1551().execute(() -> maybePrompt()));
        });
    }

    private static void maybePrompt() {
        class_310 mc = class_310.method_1551();
        // The player may be gone if the connection dropped during the six-second wait.
        if (mc.field_1724 == null || shownThisSession) return;
        if (!ServerGuard.isAllowed()) return;
        ModConfig cfg = ModConfig.get();
        if (cfg.setupPromptShown) return;

        // The flag is saved before the message is sent, so the prompt counts as shown from then
        // on.
        cfg.setupPromptShown = true;
        AutoConfig.getConfigHolder(ModConfig.class).save();
        shownThisSession = true;

        // The bracketed part carries a click event that runs "/bgplus guide setup" and hover text
        // describing it.
        class_2561 msg = class_2561.method_43470("§b[Blockgame+] §fWelcome! New to the mod? ")
            .method_10852(class_2561.method_43470("§a§n[Run the quick setup]")
                .method_10862(class_2583.field_24360
                    .method_10958(new class_2558(class_2558.class_2559.field_11750, "/bgplus guide setup"))
                    .method_10949(new class_2568(class_2568.class_5247.field_24342,
                        class_2561.method_43470("Walk through enabling features (1 min)")))))
            .method_10852(class_2561.method_43470("  §7or §f/bgplus guide§7 anytime."));
        // The false flag puts the message in chat rather than in the overlay.
        mc.field_1724.method_7353(msg, false);
    }
}
