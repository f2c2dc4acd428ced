/* Stand-in for the mod loader's environment kind (client or dedicated server). */
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
