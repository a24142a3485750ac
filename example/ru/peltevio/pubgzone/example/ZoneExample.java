/*
 * Loads the mod's event subscribers, opens a server with named players and a client level, then
 * runs ticks, rendered frames and console commands against them. loadMod must run first, because
 * the command, payload and render events that startServer and renderFrame post only reach
 * subscribers it has already registered. Two pieces of static state link the calls:
 * Minecraft.getInstance().level, which startServer creates and tick keeps at the server's time,
 * and VertexBuffer.lastDrawn, which renderFrame clears and then reads back after a draw. main
 * drives these four methods once per 50 ms tick, and the tests call the same methods directly.
 */
package ru.peltevio.pubgzone.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.VertexBuffer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.joml.Matrix4f;
import ru.peltevio.pubgzone.PubgZoneMod;
import ru.peltevio.pubgzone.ZoneNetwork;
import ru.peltevio.pubgzone.ZoneRenderer;

/**
 * The host's stand-in for a run: does NeoForge's part for the mod, then plays a server with a
 * client for its first player, ticked 20 times a second, with standard input as its console.
 * Arguments: CONFIG_DIR WORLD_DIR NAME,X,Z,GAMEMODE [NAME,X,Z,GAMEMODE ...]
 */
public final class ZoneExample {
    /**
     * Far clip distance in blocks for the frame main renders once a second; renderFrame also gives
     * it to the perspective projection.
     */
    private static final float FAR_PLANE = 384.0F;

    /**
     * The class has only static members and is never instantiated.
     */
    private ZoneExample() {
    }

    /** Constructs the mod with its config folder and registers each subscriber on the bus it names. */
    public static ModContainer loadMod(Path configDir) {
        ModContainer container = new ModContainer(configDir);
        // Built only for what its constructor does to the container; the instance is not kept.
        new PubgZoneMod(container);
        for (Class<?> subscriber : List.of(ZoneNetwork.class, ZoneRenderer.class)) {
            // Each listed class must carry @EventBusSubscriber, because getAnnotation returns null
            // otherwise and the next line would throw.
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            // Only subscribers whose dists include CLIENT are registered, since this process is
            // client and server at once. MOD-bus subscribers go on the container's bus and the
            // rest go on the game bus.
            if (Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
                (annotation.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(subscriber);
            }
        }
        // Posted after the subscribers are registered, so the mod-bus handlers registered above
        // receive it and the payload types exist before any server starts.
        container.getEventBus().post(new RegisterPayloadHandlersEvent());
        return container;
    }

    /** Opens the world with the players in the overworld at y 64; the first one's level is the client's. */
    public static MinecraftServer startServer(Path worldDir, Consumer<Component> log, String... players) throws IOException {
        MinecraftServer server = new MinecraftServer(worldDir, log);
        // Sent on the game bus before any player joins or the server starts, so the mod's commands
        // are in the dispatcher from the first tick.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        for (String player : players) {
            // Each spec is NAME,X,Z,GAMEMODE: "Steve,0,0,survival" puts Steve at (0, 64, 0) in
            // SURVIVAL. Upper-casing with Locale.ROOT keeps valueOf independent of the default
            // locale. A short spec, a bad number or an unknown mode throws.
            String[] fields = player.split(",");
            server.getPlayerList().getPlayers().add(new ServerPlayer(fields[0], server.overworld(),
                    Double.parseDouble(fields[1]), 64.0D, Double.parseDouble(fields[2]),
                    GameType.valueOf(fields[3].toUpperCase(Locale.ROOT))));
        }
        // The client level is created before startServer, so start-up finds a client level in the
        // overworld's dimension at the overworld's time.
        Minecraft.getInstance().level = new ClientLevel(server.overworld().dimension(), server.overworld().getGameTime());
        server.startServer();
        return server;
    }

    /** Ticks the server once and keeps the client's level time in step with the local player's level. */
    public static void tick(MinecraftServer server, ServerPlayer local) {
        server.tickServer();
        // Copied after the server's tick, so the client time equals the server time once each tick
        // is done.
        Minecraft.getInstance().level.setGameTime(local.serverLevel().getGameTime());
    }

    /**
     * Posts every render stage of one frame, seen from the player's eyes looking north, and returns
     * the vertices the frame drew, or null when it drew nothing.
     */
    public static List<float[]> renderFrame(ServerPlayer player, float farPlane) {
        // Cleared first, so a null result means this frame drew nothing rather than an earlier
        // frame's leftovers.
        VertexBuffer.lastDrawn = null;
        // With an identity model-view the view runs along negative Z, which is north. Coordinates
        // are then placed relative to the eye through the frustum and camera below.
        Matrix4f modelView = new Matrix4f();
        // 70° vertical field of view, 16:9 aspect and a 0.05 near plane; farPlane sets the far
        // plane.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0D), 16.0F / 9.0F, 0.05F, farPlane);
        Frustum frustum = new Frustum(modelView, projection);
        frustum.prepare(player.getX(), player.getEyeY(), player.getZ());
        Camera camera = new Camera(new Vec3(player.getX(), player.getEyeY(), player.getZ()));
        // Every stage is posted with the same matrices, camera and frustum, so the renderer draws
        // in whichever stage it listens to. If it draws more than once, only the last draw is
        // returned.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, modelView, projection, camera, frustum));
        }
        return VertexBuffer.lastDrawn;
    }

    public static void main(String[] args) throws Exception {
        // Needs a config folder, a world folder and at least one player spec, so players.get(0)
        // below cannot fail. Otherwise it prints usage and exits with status 2.
        if (args.length < 3) {
            System.err.println("Arguments: CONFIG_DIR WORLD_DIR NAME,X,Z,GAMEMODE [NAME,X,Z,GAMEMODE ...]");
            System.exit(2);
        }
        loadMod(Path.of(args[0]));
        MinecraftServer server = startServer(Path.of(args[1]), message -> System.out.println(message.getString()),
                Arrays.copyOfRange(args, 2, args.length));
        // Console lines go from the reader thread to the tick loop through this queue. An empty
        // Optional marks the end of input.
        BlockingQueue<Optional<String>> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    console.add(Optional.of(line));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Posted after end of input and also after a read error, so the loop below always
            // learns to stop and save.
            console.add(Optional.empty());
        });
        // A daemon, so a thread still blocked in readLine cannot keep the JVM alive after main
        // returns.
        reader.setDaemon(true);
        reader.start();

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        ServerPlayer local = players.get(0);
        // The last wall summary printed; starting empty makes the first summary always print.
        String wall = "";
        while (true) {
            long tickStart = System.nanoTime();
            // Health is read before the tick and compared after it, so only losses during this
            // tick are printed. For example, 20.0 before and 16.0 after prints "took 4.0 damage,
            // health 16.0". Healing prints nothing.
            float[] health = new float[players.size()];
            for (int i = 0; i < players.size(); i++) {
                health[i] = players.get(i).getHealth();
            }
            tick(server, local);
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).getHealth() < health[i]) {
                    System.out.printf(Locale.ROOT, "%s took %.1f damage, health %.1f%n", players.get(i).getScoreboardName(),
                            health[i] - players.get(i).getHealth(), players.get(i).getHealth());
                }
            }
            // Renders only when the game time is a multiple of 20, which is once a second at 20
            // ticks a second.
            if (local.serverLevel().getGameTime() % 20L == 0L) {
                List<float[]> drawn = renderFrame(local, FAR_PLANE);
                // The vertex count is divided by eight to give patches, so 48 vertices read "6
                // patches drawn".
                String summary = drawn == null ? "wall: nothing drawn" : "wall: " + drawn.size() / 8 + " patches drawn";
                // Printed only when the summary changes, so an unchanged wall prints once.
                if (!summary.equals(wall)) {
                    System.out.println(summary);
                    wall = summary;
                }
            }
            // Drains every pending line without blocking, because poll returns null once the queue
            // is empty.
            for (Optional<String> line = console.poll(); line != null; line = console.poll()) {
                if (line.isEmpty()) {
                    server.stopServer();
                    System.out.println("Server stopped; world saved.");
                    return;
                }
                if (!line.get().isBlank()) {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.get());
                }
            }
            // Sleeps whatever is left of the 50 ms tick: a 12 ms tick sleeps 38 ms. A tick of 50
            // ms or more sleeps 0, and lost time is not made up.
            Thread.sleep(Math.max(0L, 50L - (System.nanoTime() - tickStart) / 1_000_000L));
        }
    }
}
