/* Stand-in for the account library's player profile. */
package com.mojang.authlib;

import java.util.UUID;

public final class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }

    public String getName() { return name; }
}
