package ru.peltevio.pubgzone;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import ru.peltevio.pubgzone.example.ZoneExample;

/** The mod loaded once, as the example loads it, and one server per test with its log kept. */
final class TestHost {
    static final String CONFIG_FILE = "shrinkinzone-common.toml";
    static final Path CONFIG_DIR;
    static final ModContainer MOD;
    /** The settings file as the mod's own registration wrote it, or null when it wrote none. */
    static final String WRITTEN_BY_MOD;

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("pubgzone-config");
            MOD = ZoneExample.loadMod(CONFIG_DIR);
            Path file = CONFIG_DIR.resolve(CONFIG_FILE);
            WRITTEN_BY_MOD = Files.exists(file) ? Files.readString(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    final List<String> log = new ArrayList<>();
    final MinecraftServer server;

    TestHost(Path world, String... players) throws IOException {
        server = ZoneExample.startServer(world, message -> log.add(message.getString()), players);
    }

    /** Puts every setting back to its default, as a missing file does. */
    static void defaults() throws IOException {
        Files.deleteIfExists(CONFIG_DIR.resolve(CONFIG_FILE));
        MOD.registerConfig(ModConfig.Type.COMMON, ZoneConfig.SPEC, CONFIG_FILE);
    }

    /** Runs a console command and returns what it answered. */
    String run(String command) {
        int before = log.size();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        return String.join("\n", log.subList(before, log.size()));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ZoneExample.tick(server, player(0));
        }
    }

    ZoneSavedData data() {
        return ZoneSavedData.get(server);
    }

    ServerPlayer player(int index) {
        return server.getPlayerList().getPlayers().get(index);
    }

    /** Renders one frame from the first player's eyes and returns what was drawn, or null. */
    List<float[]> frame(float farPlane) {
        return ZoneExample.renderFrame(player(0), farPlane);
    }
}
