// Stand-in for Minecraft's Level (the host is not served here): a dimension with its game time and build heights.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, long gameTime) {
        this.dimension = dimension;
        this.gameTime = gameTime;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Heights are fixed by dimension key here, while the host reads them from the dimension type,
     * which datapacks can change.
     */
    public int getMinBuildHeight() {
        return dimension.equals(OVERWORLD) ? -64 : 0;
    }

    public int getMaxBuildHeight() {
        return dimension.equals(OVERWORLD) ? 320 : 256;
    }
}
