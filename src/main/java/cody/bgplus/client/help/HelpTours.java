/*
 * Holds the fixed set of guided tours in an immutable map that is looked up by id. Only the setup
 * tour exists. Two of its steps carry an apply action that sets a config flag and saves it at
 * once.
 */
package cody.bgplus.client.help;

import cody.bgplus.client.config.ModConfig;

import java.util.List;
import java.util.Map;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The registered tours, by id. The {@code setup} tour walks the HUD widgets and turns features on. */
@Environment(EnvType.CLIENT)
public final class HelpTours {
    private HelpTours() {}

    /**
     * TourOverlay passes each step's anchor and demo ids to HelpAnchors and HelpDemos to find the
     * spot to outline and the demo to draw there.
     */
    private static final Map<String, HelpTour> TOURS = Map.of("setup", new HelpTour("setup", "Quick setup", List.of(
        HelpStep.of("The minimap shows the map around you, your markers and where you face.")
            .anchor("minimap").demo("minimap")
            .apply("Turn on the minimap", () -> { ModConfig.get().minimapEnabled = true; save(); }),
        HelpStep.of("The party widget lists your party's health; party pings mark a block for everyone.")
            .anchor("party").demo("party")
            .apply("Turn on party pings", () -> { ModConfig.get().partyPingEnabled = true; save(); }),
        HelpStep.of("Your coin balance, with recent gains and an hourly rate.").anchor("coin").demo("coin"),
        HelpStep.of("Health, food and mana from the action bar, in one line.").anchor("actionbar").demo("actionbar"),
        HelpStep.of("The XP tracker shows your current skill's level and progress.").anchor("xp").demo("xp"))));

    /**
     * Saving right after the flag is set writes it to the config file, so the change lasts past a
     * restart even if the tour is left early.
     */
    private static void save() { AutoConfig.getConfigHolder(ModConfig.class).save(); }

    /** The tour with this id, or null. */
    public static HelpTour get(String id) { return id == null ? null : TOURS.get(id); }
}
