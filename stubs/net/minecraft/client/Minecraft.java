// Stand-in for Minecraft's client (the host is not served here): only the local player's level.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
