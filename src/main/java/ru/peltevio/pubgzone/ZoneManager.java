/*
 * Runs a shrinking square play area on the server, keeps its phase state in ZoneSavedData, damages
 * players outside the current bounds and pushes the state to every client. Each shrink phase moves
 * the area from its start bounds to a random box half as wide and half as long inside them, over
 * the seconds the config lists for that phase. When a phase's end tick passes, the tick handler
 * starts the next phase from the previous target, and after the last phase it freezes the area.
 * Operator commands under /zone change or report this state, and every change is followed by a
 * sync.
 */
package ru.peltevio.pubgzone;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Instance methods are event listeners. All zone state lives in ZoneSavedData for the server, so
 * the class has no fields beyond the tick constant.
 */
public final class ZoneManager {
    private static final long TICKS_PER_SECOND = 20L;
    /**
     * Target box of a shrink phase plus the random point it was built around; after clipping, the
     * point need not be the box's center.
     */
    private record RandomTarget(double minX, double maxX, double minZ, double maxZ, double pointX, double pointZ) {}

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ZoneSavedData data = ZoneSavedData.get(server);
        ServerLevel level = zoneLevel(server);
        if (level == null) return;

        if (ZoneConfig.AUTO_START.get()) {
            if (!data.active()) {
                startFresh(server, level, data, true);
            } else {
                syncClients(data);
            }
        } else if (!data.initialized()) {
            reset(server, level, data);
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ZoneSavedData data = ZoneSavedData.get(server);
        ServerLevel level = zoneLevel(server);
        if (level == null) return;

        long tick = level.getGameTime();
        // The sync runs once per second even while the zone is inactive, so clients that joined
        // since the last change still receive the state.
        if (tick % TICKS_PER_SECOND == 0L) {
            syncClients(data);
        }

        // Phase rollover runs before the damage check, so damage this tick uses bounds from the
        // phase that is current now.
        if (!data.active()) return;
        advanceFinishedPhases(server, data, tick);

        // The max keeps a zero or negative interval from becoming a modulo by zero; with 1, damage
        // is dealt every tick.
        if (tick % Math.max(1, ZoneConfig.DAMAGE_INTERVAL_TICKS.get()) != 0L) return;
        float amount = ZoneConfig.DAMAGE_AMOUNT.get().floatValue();
        // A zero or negative damage amount turns damage off but leaves the zone and its sync
        // running.
        if (amount <= 0.0F) return;

        double minX = data.minXAt(tick);
        double maxX = data.maxXAt(tick);
        double minZ = data.minZAt(tick);
        double maxZ = data.maxZAt(tick);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players in the zone dimension are checked; the bounds are read once per pass.
            if (player.serverLevel() != level) continue;
            if (!ZoneConfig.DAMAGE_CREATIVE.get() && player.isCreative()) continue;
            if (!ZoneConfig.DAMAGE_SPECTATORS.get() && player.isSpectator()) continue;
            double x = player.getX();
            double z = player.getZ();
            // The bounds are inclusive: a player exactly on an edge is inside.
            if (x < minX || x > maxX || z < minZ || z > maxZ) {
                // Clearing the hurt cooldown stops recent damage from other sources from absorbing
                // the zone hit.
                player.invulnerableTime = 0;
                player.hurt(player.damageSources().outOfBorder(), amount);
            }
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand needs permission level 2, and each one fails with 0 when the configured
        // dimension cannot be resolved.
        dispatcher.register(Commands.literal("zone")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("start").executes(context -> {
                    MinecraftServer server = context.getSource().getServer();
                    ServerLevel level = zoneLevel(server);
                    if (level == null) {
                        context.getSource().sendFailure(Component.literal("Configured dimension is unavailable: " + ZoneConfig.DIMENSION.get()));
                        return 0;
                    }
                    // Start always restarts from config values at phase 0, even while a zone is
                    // running.
                    startFresh(server, level, ZoneSavedData.get(server), true);
                    context.getSource().sendSuccess(() -> Component.literal("Shrinkin Zone started from config values."), true);
                    return 1;
                }))
                .then(Commands.literal("stop").executes(context -> {
                    MinecraftServer server = context.getSource().getServer();
                    ServerLevel level = zoneLevel(server);
                    if (level == null) {
                        context.getSource().sendFailure(Component.literal("Configured dimension is unavailable: " + ZoneConfig.DIMENSION.get()));
                        return 0;
                    }
                    ZoneSavedData data = ZoneSavedData.get(server);
                    long tick = level.getGameTime();
                    double minX = data.minXAt(tick);
                    double maxX = data.maxXAt(tick);
                    double minZ = data.minZAt(tick);
                    double maxZ = data.maxZAt(tick);
                    // Freeze the zone at its current bounds before deactivating it
                    data.setPhaseBounds(minX, maxX, minZ, maxZ, minX, maxX, minZ, maxZ, (minX + maxX) * 0.5, (minZ + maxZ) * 0.5);
                    data.setPhaseTicks(tick, tick);
                    // Once shrinking is cleared the phase counts the phases begun, so the running
                    // phase's zero-based index moves up by one.
                    if (data.shrinking()) data.setPhase(data.phase() + 1);
                    data.setShrinking(false);
                    data.setActive(false);
                    syncClients(data);
                    context.getSource().sendSuccess(() -> Component.literal("Shrinkin Zone stopped. Damage and wall disabled."), true);
                    return 1;
                }))
                .then(Commands.literal("reset").executes(context -> {
                    MinecraftServer server = context.getSource().getServer();
                    ServerLevel level = zoneLevel(server);
                    if (level == null) {
                        context.getSource().sendFailure(Component.literal("Configured dimension is unavailable: " + ZoneConfig.DIMENSION.get()));
                        return 0;
                    }
                    reset(server, level, ZoneSavedData.get(server));
                    context.getSource().sendSuccess(() -> Component.literal("Shrinkin Zone reset to config center/radius and disabled."), true);
                    return 1;
                }))
                .then(Commands.literal("next").executes(context -> {
                    MinecraftServer server = context.getSource().getServer();
                    ServerLevel level = zoneLevel(server);
                    if (level == null) {
                        context.getSource().sendFailure(Component.literal("Configured dimension is unavailable: " + ZoneConfig.DIMENSION.get()));
                        return 0;
                    }
                    ZoneSavedData data = ZoneSavedData.get(server);
                    int[] phases = ZoneConfig.phaseSeconds();
                    long tick = level.getGameTime();

                    // On an inactive zone, next behaves like start.
                    if (!data.active()) {
                        startFresh(server, level, data, true);
                        context.getSource().sendSuccess(() -> Component.literal("Shrinkin Zone was inactive; phase 1 started."), true);
                        return 1;
                    }
                    if (phases.length == 0) {
                        context.getSource().sendFailure(Component.literal("Shrinkin Zone has no shrink phases configured."));
                        return 0;
                    }
                    // Not shrinking while active means the final zone is already frozen or no
                    // phases exist.
                    if (!data.shrinking()) {
                        context.getSource().sendFailure(Component.literal("Shrinkin Zone is already at the final phase."));
                        return 0;
                    }

                    int nextPhase = data.phase() + 1;
                    // Skipping uses the running phase's target as the new start, so the area jumps
                    // straight to that target, and the next phase is timed from now rather than
                    // from the old end tick.
                    double currentMinX = data.targetMinX();
                    double currentMaxX = data.targetMaxX();
                    double currentMinZ = data.targetMinZ();
                    double currentMaxZ = data.targetMaxZ();

                    // Example with three phases: skipping from index 2 gives nextPhase 3, so the
                    // current target is frozen as the final zone.
                    if (nextPhase >= phases.length) {
                        freezeAtFinal(data, tick, currentMinX, currentMaxX, currentMinZ, currentMaxZ);
                        syncClients(data);
                        if (ZoneConfig.ANNOUNCE_PHASES.get()) {
                            broadcast(server, "§c[Shrinkin Zone] Final zone forced by /zone next. Size: " + formatSize(currentMinX, currentMaxX, currentMinZ, currentMaxZ) + ".");
                        }
                        context.getSource().sendSuccess(() -> Component.literal("Shrinkin Zone advanced to the final zone."), true);
                        return 1;
                    }

                    beginShrinkPhase(data, nextPhase, tick, currentMinX, currentMaxX, currentMinZ, currentMaxZ);
                    syncClients(data);
                    if (ZoneConfig.ANNOUNCE_PHASES.get()) {
                        announcePhase(server, data, nextPhase);
                    }
                    context.getSource().sendSuccess(() -> Component.literal("Shrinkin Zone advanced to phase " + (nextPhase + 1) + "/" + phases.length + "."), true);
                    return 1;
                }))
                .then(Commands.literal("status").executes(context -> {
                    MinecraftServer server = context.getSource().getServer();
                    ServerLevel level = zoneLevel(server);
                    if (level == null) {
                        context.getSource().sendFailure(Component.literal("Configured dimension is unavailable: " + ZoneConfig.DIMENSION.get()));
                        return 0;
                    }
                    ZoneSavedData data = ZoneSavedData.get(server);
                    long tick = level.getGameTime();
                    double minX = data.minXAt(tick);
                    double maxX = data.maxXAt(tick);
                    double minZ = data.minZAt(tick);
                    double maxZ = data.maxZAt(tick);
                    // Only a shrinking phase has time left; the value is shown in whole seconds,
                    // rounded down.
                    long remainingTicks = data.shrinking() ? Math.max(0L, data.phaseEndTick() - tick) : 0L;
                    int maxPhase = ZoneConfig.phaseSeconds().length;
                    // While shrinking, phase is a zero-based index, hence +1. Otherwise it counts
                    // the phases begun: the phase count after the final phase, shown as N/N, or
                    // the phase that ran when the zone was stopped. The min keeps the
                    // display in range if the config now has fewer phases.
                    int displayPhase = data.shrinking() ? Math.min(data.phase() + 1, maxPhase) : Math.min(data.phase(), maxPhase);
                    String text = String.format(Locale.ROOT,
                            "Shrinkin Zone: active=%s, shrinking=%s, phase=%d/%d, bounds=[%.1f..%.1f]x[%.1f..%.1f], size=%.1fx%.1f, target=[%.1f..%.1f]x[%.1f..%.1f], targetPoint=(%.1f, %.1f), remaining=%ds",
                            data.active(), data.shrinking(), displayPhase, maxPhase,
                            minX, maxX, minZ, maxZ, maxX - minX, maxZ - minZ,
                            data.targetMinX(), data.targetMaxX(), data.targetMinZ(), data.targetMaxZ(),
                            data.targetPointX(), data.targetPointZ(), remainingTicks / TICKS_PER_SECOND);
                    context.getSource().sendSuccess(() -> Component.literal(text), false);
                    return 1;
                }))
        );
    }

    /**
     * Builds a square of side twice the radius around the config center, for example center (0, 0)
     * and radius 500 give -500..500 on both axes.
     */
    private static void startFresh(MinecraftServer server, ServerLevel level, ZoneSavedData data, boolean announce) {
        int[] phases = ZoneConfig.phaseSeconds();
        long tick = level.getGameTime();
        double centerX = ZoneConfig.CENTER_X.get();
        double centerZ = ZoneConfig.CENTER_Z.get();
        double radius = ZoneConfig.INITIAL_RADIUS.get();
        double minX = centerX - radius;
        double maxX = centerX + radius;
        double minZ = centerZ - radius;
        double maxZ = centerZ + radius;

        data.setInitialized(true);
        data.setActive(true);
        data.setPhase(0);

        // With no phases the zone is active but static: start and target bounds match, and the
        // phase ends as it starts.
        if (phases.length == 0) {
            data.setShrinking(false);
            data.setPhaseBounds(minX, maxX, minZ, maxZ, minX, maxX, minZ, maxZ, centerX, centerZ);
            data.setPhaseTicks(tick, tick);
        } else {
            // Phase 0 starts at the current tick and shrinks the full square toward its random
            // target.
            beginShrinkPhase(data, 0, tick, minX, maxX, minZ, maxZ);
        }
        syncClients(data);

        if (announce && ZoneConfig.ANNOUNCE_PHASES.get()) {
            broadcast(server, "§e[Shrinkin Zone] Started at center (" + ZoneConfig.CENTER_X.get() + ", " + ZoneConfig.CENTER_Z.get() + "), radius " + ZoneConfig.INITIAL_RADIUS.get() + ".");
            if (phases.length > 0) {
                announcePhase(server, data, 0);
            } else {
                broadcast(server, "§6[Shrinkin Zone] No shrink phases configured; area remains static.");
            }
        }
    }

    /**
     * Puts the config square back as a static, inactive zone, so no damage is dealt until a start.
     */
    private static void reset(MinecraftServer server, ServerLevel level, ZoneSavedData data) {
        long tick = level.getGameTime();
        double centerX = ZoneConfig.CENTER_X.get();
        double centerZ = ZoneConfig.CENTER_Z.get();
        double radius = ZoneConfig.INITIAL_RADIUS.get();
        double minX = centerX - radius;
        double maxX = centerX + radius;
        double minZ = centerZ - radius;
        double maxZ = centerZ + radius;

        data.setInitialized(true);
        data.setActive(false);
        data.setShrinking(false);
        data.setPhase(0);
        data.setPhaseBounds(minX, maxX, minZ, maxZ, minX, maxX, minZ, maxZ, centerX, centerZ);
        data.setPhaseTicks(tick, tick);
        syncClients(data);
    }

    /**
     * Example with phases of 60 and 30 seconds: phase 0 running from tick 1000 ends at 2200. Phase
     * 1 then runs from 2200 to 2800, and at tick 2800 nextPhase 2 reaches the length, so the zone
     * freezes.
     */
    private static void advanceFinishedPhases(MinecraftServer server, ZoneSavedData data, long tick) {
        int[] phases = ZoneConfig.phaseSeconds();
        // A loop rather than one check, so several phases that have all ended by this tick are
        // passed through in order.
        while (data.shrinking() && tick >= data.phaseEndTick()) {
            double currentMinX = data.targetMinX();
            double currentMaxX = data.targetMaxX();
            double currentMinZ = data.targetMinZ();
            double currentMaxZ = data.targetMaxZ();
            // The next phase starts at the old end tick, not at the current tick, so a late check
            // does not stretch the schedule.
            long endedAt = data.phaseEndTick();
            int nextPhase = data.phase() + 1;

            if (nextPhase >= phases.length) {
                freezeAtFinal(data, endedAt, currentMinX, currentMaxX, currentMinZ, currentMaxZ);
                syncClients(data);
                if (ZoneConfig.ANNOUNCE_PHASES.get()) {
                    broadcast(server, "§c[Shrinkin Zone] Final zone reached. Size: " + formatSize(currentMinX, currentMaxX, currentMinZ, currentMaxZ) + ".");
                }
                // Freezing clears shrinking, so the loop would stop anyway; the return skips the
                // phase announcement.
                return;
            }

            beginShrinkPhase(data, nextPhase, endedAt, currentMinX, currentMaxX, currentMinZ, currentMaxZ);
            syncClients(data);
            if (ZoneConfig.ANNOUNCE_PHASES.get()) {
                announcePhase(server, data, nextPhase);
            }
        }
    }

    /**
     * Each phase's target is drawn fresh from the given start bounds, so phases nest: every target
     * lies inside the one before it.
     */
    private static void beginShrinkPhase(ZoneSavedData data, int phase, long startTick, double startMinX, double startMaxX, double startMinZ, double startMaxZ) {
        RandomTarget target = randomTargetInside(startMinX, startMaxX, startMinZ, startMaxZ);
        data.setPhase(phase);
        data.setPhaseBounds(startMinX, startMaxX, startMinZ, startMaxZ, target.minX(), target.maxX(), target.minZ(), target.maxZ(), target.pointX(), target.pointZ());
        // The phase index must be valid for the config array, or the duration lookup throws.
        data.setPhaseTicks(startTick, startTick + phaseDurationTicks(phase));
        data.setShrinking(true);
    }

    // Picks a random point inside the area and builds a box half its size around it, clipped to the area
    private static RandomTarget randomTargetInside(double availableMinX, double availableMaxX, double availableMinZ, double availableMaxZ) {
        // The max turns inverted bounds into a zero size.
        double availableWidth = Math.max(0.0, availableMaxX - availableMinX);
        double availableLength = Math.max(0.0, availableMaxZ - availableMinZ);
        double centerX = randomCoordinate(availableMinX, availableMaxX);
        double centerZ = randomCoordinate(availableMinZ, availableMaxZ);
        // A quarter of the size on each side of the point gives a box half as wide and half as
        // long.
        double halfWidth = availableWidth * 0.25;
        double halfLength = availableLength * 0.25;
        // Clipping keeps the box inside the area. Example on X: area 0..200, point 180, half width
        // 50 give 130..200, so the box is only 70 wide.
        double minX = Math.max(availableMinX, centerX - halfWidth);
        double maxX = Math.min(availableMaxX, centerX + halfWidth);
        double minZ = Math.max(availableMinZ, centerZ - halfLength);
        double maxZ = Math.min(availableMaxZ, centerZ + halfLength);
        return new RandomTarget(minX, maxX, minZ, maxZ, centerX, centerZ);
    }

    /**
     * A zero-size or inverted range returns its midpoint instead of drawing a random value.
     */
    private static double randomCoordinate(double min, double max) {
        return max > min ? min + ThreadLocalRandom.current().nextDouble() * (max - min) : (min + max) * 0.5;
    }

    /**
     * Freezes the area at the given bounds, with the point at their center, so the bounds stay
     * fixed and damage continues at that size.
     */
    private static void freezeAtFinal(ZoneSavedData data, long tick, double minX, double maxX, double minZ, double maxZ) {
        double pointX = (minX + maxX) * 0.5;
        double pointZ = (minZ + maxZ) * 0.5;
        // Setting the phase to the phase count lets status show N/N after the final phase.
        data.setPhase(ZoneConfig.phaseSeconds().length);
        data.setPhaseBounds(minX, maxX, minZ, maxZ, minX, maxX, minZ, maxZ, pointX, pointZ);
        data.setPhaseTicks(tick, tick);
        data.setShrinking(false);
    }

    /**
     * Example: a 90-second phase lasts 1800 ticks.
     */
    private static long phaseDurationTicks(int phase) {
        return ZoneConfig.phaseSeconds()[phase] * TICKS_PER_SECOND;
    }

    /**
     * Shows the phase as one-based with the total, the start and target sizes, the point rounded
     * to whole blocks, and the duration in seconds from config.
     */
    private static void announcePhase(MinecraftServer server, ZoneSavedData data, int phase) {
        int[] phases = ZoneConfig.phaseSeconds();
        int seconds = phases[phase];
        broadcast(server, "§6[Shrinkin Zone] Phase " + (phase + 1) + "/" + phases.length + ": "
                + formatSize(data.startMinX(), data.startMaxX(), data.startMinZ(), data.startMaxZ())
                + " → " + formatSize(data.targetMinX(), data.targetMaxX(), data.targetMinZ(), data.targetMaxZ())
                + ", target point (" + String.format(Locale.ROOT, "%.0f", data.targetPointX()) + ", " + String.format(Locale.ROOT, "%.0f", data.targetPointZ()) + ") in " + formatDuration(seconds) + ".");
    }

    /**
     * Width on X by length on Z, rounded to whole blocks.
     */
    private static String formatSize(double minX, double maxX, double minZ, double maxZ) {
        return String.format(Locale.ROOT, "%.0f×%.0f blocks", maxX - minX, maxZ - minZ);
    }

    /**
     * Examples: 120 gives "2 min", 90 gives "1m 30s", 45 gives "45s"; 0 also gives "0 min",
     * because it divides evenly by 60.
     */
    private static String formatDuration(int seconds) {
        if (seconds % 60 == 0) return seconds / 60 + " min";
        if (seconds >= 60) return seconds / 60 + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }

    /**
     * Sends to every player in any dimension; the payload carries the dimension id together with
     * start and target bounds and the phase's start and end ticks.
     */
    private static void syncClients(ZoneSavedData data) {
        PacketDistributor.sendToAllPlayers(new ZoneSyncPayload(
                data.active(),
                ZoneConfig.DIMENSION.get(),
                data.startMinX(), data.startMaxX(), data.startMinZ(), data.startMaxZ(),
                data.targetMinX(), data.targetMaxX(), data.targetMinZ(), data.targetMaxZ(),
                data.phaseStartTick(), data.phaseEndTick()
        ));
    }

    /**
     * Returns null for a malformed dimension id or a dimension the server does not have; every
     * caller stops in that case.
     */
    private static ServerLevel zoneLevel(MinecraftServer server) {
        ResourceLocation id = ResourceLocation.tryParse(ZoneConfig.DIMENSION.get());
        if (id == null) return null;
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /**
     * Sends a system chat message to all online players; the section-sign codes in callers set the
     * message color.
     */
    private static void broadcast(MinecraftServer server, String text) {
        server.getPlayerList().broadcastSystemMessage(Component.literal(text), false);
    }
}
