// Stand-in for Minecraft's MinecraftServer (the host is not served here): the three vanilla
// dimensions of one world folder, ticked by whoever runs it; its log is a consumer of messages.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldDir;
    private final Consumer<Component> log;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    /** Reads the game time from level.dat when the world has one. */
    public MinecraftServer(Path worldDir, Consumer<Component> log) throws IOException {
        this.worldDir = worldDir;
        this.log = log;
        Path levelDat = worldDir.resolve("level.dat");
        // Time is read from the root of an uncompressed level.dat, while the host keeps level.dat
        // gzip-compressed with Time inside a Data compound.
        long gameTime = Files.exists(levelDat) ? NbtIo.read(levelDat).getLong("Time") : 0L;
        HolderLookup.Provider registries = new HolderLookup.Provider() {
        };
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ResourceLocation id = key.location();
            // Nether and End data go under dimensions/minecraft/..., while the host keeps those
            // two in the DIM-1 and DIM1 folders.
            Path folder = key.equals(Level.OVERWORLD) ? worldDir : worldDir.resolve("dimensions").resolve(id.namespace()).resolve(id.path());
            levels.put(key, new ServerLevel(key, gameTime, new DimensionDataStorage(folder.resolve("data"), registries)));
        }
    }

    public void startServer() {
        ServerLifecycleHooks.handleServerStarted(this);
    }

    public void tickServer() {
        levels.values().forEach(ServerLevel::tick);
        playerList.getPlayers().forEach(ServerPlayer::tick);
        // Only the Post tick event is posted, while NeoForge's server also posts
        // ServerTickEvent.Pre before each tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Saves every level's dirty data and the game time. */
    public void stopServer() throws IOException {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Time", overworld().getGameTime());
        NbtIo.write(levelData, worldDir.resolve("level.dat"));
        ServerLifecycleHooks.handleServerStopped(this);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's source, at permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4);
    }

    public void sendSystemMessage(Component message) {
        log.accept(message);
    }
}
