// Stand-in for Minecraft's ServerLevel (the host is not served here): a dimension of the server with its saved data.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(ResourceKey<Level> dimension, long gameTime, DimensionDataStorage dataStorage) {
        super(dimension, gameTime);
        this.dataStorage = dataStorage;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void tick() {
        gameTime++;
    }
}
