package cody.bgplus.client.config;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The mod's settings, saved to {@code config/bgplus.json}. URLs start empty, so nothing is called
 * until a setting points somewhere; the minimap and party pings start off and are turned on by the
 * quick setup.
 */
@Environment(EnvType.CLIENT)
@Config(name = "bgplus")
public class ModConfig implements ConfigData {

    @Environment(EnvType.CLIENT)
    public enum SoundSource { VANILLA, CUSTOM }

    // General
    public boolean offlineMode = false;
    public boolean setupPromptShown = false;
    /** Servers the features run on (a host or its parent domain); empty allows every server. */
    public List<String> allowedServers = new ArrayList<>();
    /** Ids of the "What's New" items already seen. */
    public List<String> seenNews = new ArrayList<>();

    // Party relay and pings
    public boolean partyRelayEnabled = true;
    public String partyRelayUrl = "";
    public String partyChannel = "";
    public String partyRelayToken = "";
    public boolean partyPingEnabled = false;
    public int partyPingDurationSeconds = 10;
    public boolean partyPingSound = true;
    public SoundSource partyPingSoundSource = SoundSource.VANILLA;
    public String partyPingSoundFile = "ping.wav";

    // Minimap
    public boolean minimapEnabled = false;
    public int minimapSize = 120;
    /** Percent of the free space from the left / top. */
    public int minimapPosX = 100;
    public int minimapPosY = 0;
    /** Screen pixels per block. */
    public int minimapScale = 2;
    public boolean minimapShowCoords = true;
    public boolean minimapShowBiome = true;

    // Map
    public boolean mapShowWaypoints = true;
    public boolean mapShowRoute = false;
    public boolean mapHideVisited = false;
    public List<String> mapHiddenCategories = new ArrayList<>();
    public boolean mapWebTilesEnabled = true;
    public String mapServerUrl = "";
    public boolean helpServerEnabled = true;

    // HUD widgets: scales, and positions as fractions of the screen
    public float widgetScale = 1.0f;
    public float balanceWidgetX = 0.01f;
    public float balanceWidgetY = 0.30f;
    public float actionBarScale = 1.0f;
    public float actionBarWidgetX = 0.35f;
    public float actionBarWidgetY = 0.85f;
    public float partyWidgetScale = 1.0f;
    public float partyWidgetX = 0.01f;
    public float partyWidgetY = 0.45f;
    public float xpTrackerWidgetScale = 1.0f;
    public float xpTrackerWidgetX = 0.75f;
    public float xpTrackerWidgetY = 0.45f;

    public static ModConfig get() {
        return AutoConfig.getConfigHolder(ModConfig.class).getConfig();
    }
}
