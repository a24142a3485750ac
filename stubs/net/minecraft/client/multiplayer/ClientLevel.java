// Stand-in for Minecraft's ClientLevel (the host is not served here): the client's copy of a level, whose game time the server sets.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, long gameTime) {
        super(dimension, gameTime);
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
