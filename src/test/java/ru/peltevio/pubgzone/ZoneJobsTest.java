/*
 * Runs each job against a new world in a temporary folder, through TestHost, with the same loading
 * and ticking that the example's main uses. Settings are static ZoneConfig values: each test
 * resets them to defaults, then sets any it needs before building a host, because many of them
 * take effect at server start. Jobs are checked through ZoneSavedData, the server log the host
 * collects, player health, ClientZoneState and the vertices a rendered frame leaves behind.
 * ClientZoneState and the client level are static and shared, so tests that change them rebuild
 * what they need.
 */
package ru.peltevio.pubgzone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job, J1 to J14, through the mod as the example joins it. */
class ZoneJobsTest {
    /**
     * JUnit gives each test a new empty folder. Tests that need several worlds, or a config folder
     * next to the world, resolve subfolders of it.
     */
    @TempDir
    Path world;

    /**
     * ZoneConfig values are static and would otherwise carry from one test into the next.
     */
    @BeforeEach
    void defaults() throws IOException {
        TestHost.defaults();
    }

    @Test
    void modLoadingRegistersConfigPayloadManagerAndRenderer() throws IOException {
        // Captured once, when TestHost first loaded the mod. It shows the mod's own registration
        // wrote a settings file with a [damage] section.
        assertNotNull(TestHost.WRITTEN_BY_MOD);
        assertTrue(TestHost.WRITTEN_BY_MOD.contains("[damage]"));
        assertNotNull(PayloadRegistrar.toClient(ZoneSyncPayload.TYPE.id()));
        // Radius 100 puts the wall within fade distance of a camera at the origin. At the default
        // of 1000 the frame would draw nothing, as ZoneRulesTest shows.
        ZoneConfig.INITIAL_RADIUS.set(100);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        assertTrue(host.data().active());
        assertNotNull(host.frame(384.0F));
    }

    @Test
    void settingsFileDrivesTheZoneAndInvalidValuesFallBack() throws IOException {
        Path file = Files.createDirectories(world.resolve("config")).resolve(TestHost.CONFIG_FILE);
        // The file mixes valid values (phases, centerX) with invalid ones: a radius of 1 and a
        // non-numeric amount. The assertions expect the invalid ones back at their defaults, 1000
        // and 2.0, and written into the file with its comments.
        Files.writeString(file, "phases = [5, 7]\n[zone]\ncenterX = 30\ninitialRadius = 1\n[damage]\namount = \"lots\"\n");
        new ModContainer(file.getParent()).registerConfig(ModConfig.Type.COMMON, ZoneConfig.SPEC, TestHost.CONFIG_FILE);
        assertArrayEquals(new int[] {5, 7}, ZoneConfig.phaseSeconds());
        assertEquals(1000, ZoneConfig.INITIAL_RADIUS.get());
        assertEquals(2.0D, ZoneConfig.DAMAGE_AMOUNT.get());
        String written = Files.readString(file);
        assertTrue(written.contains("initialRadius = 1000"), written);
        assertTrue(written.contains("#Shrink phase durations in SECONDS."), written);
        // The world goes in its own subfolder, apart from the config folder created above.
        TestHost host = new TestHost(world.resolve("world"), "Steve,0,0,survival");
        // The start square's west edge is centerX minus the radius: 30 − 1000 = −970. The first
        // phase ends at 5 s × 20 = tick 100.
        assertEquals(-970.0D, host.data().startMinX());
        assertEquals(100L, host.data().phaseEndTick());
    }

    @Test
    void serverStartStartsAFreshZoneOrResetsWhenAutoStartIsOff() throws IOException {
        TestHost host = new TestHost(world.resolve("auto"), "Steve,0,0,survival");
        assertTrue(host.data().active() && host.data().shrinking());
        assertEquals("§e[Shrinkin Zone] Started at center (0, 0), radius 1000.", host.log.get(0));
        // The default radius of 1000 gives a 2000×2000 square. The default first phase runs 10
        // minutes, and the defaults have seven phases.
        assertTrue(host.log.get(1).startsWith("§6[Shrinkin Zone] Phase 1/7: 2000×2000 blocks → "), host.log.get(1));
        assertTrue(host.log.get(1).endsWith(" in 10 min."), host.log.get(1));

        // With auto-start off the zone is initialized but inactive, its target is the config
        // square (maxZ 1000) and nothing is announced.
        ZoneConfig.AUTO_START.set(false);
        TestHost off = new TestHost(world.resolve("off"), "Steve,0,0,survival");
        assertTrue(off.data().initialized());
        assertFalse(off.data().active());
        assertEquals(1000.0D, off.data().targetMaxZ());
        assertEquals(List.of(), off.log);
    }

    @Test
    void phasesShrinkTowardTheirTargetsAndFreezeAtTheFinalZone() throws IOException {
        // Two phases of one second are 20 ticks each.
        ZoneConfig.PHASES.set(List.of(1, 1));
        ZoneConfig.INITIAL_RADIUS.set(100);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        ZoneSavedData data = host.data();
        double targetMinX = data.targetMinX();
        host.tick(10);
        // Ten ticks into a 20-tick phase, minX is midway between the start edge −100 and the
        // target.
        assertEquals((-100.0D + targetMinX) / 2.0D, data.minXAt(10), 1.0E-9);
        host.tick(10);
        // phase() is 1 while the log announces Phase 2/2, and the new phase starts from the old
        // target.
        assertEquals(1, data.phase());
        assertEquals(targetMinX, data.startMinX());
        assertTrue(host.log.get(host.log.size() - 1).contains("Phase 2/2"), host.log.toString());
        // After tick 40 both phases are done: shrinking stops, phase() is 2 and the final zone is
        // announced.
        host.tick(20);
        assertFalse(data.shrinking());
        assertEquals(2, data.phase());
        assertTrue(host.log.get(host.log.size() - 1).startsWith("§c[Shrinkin Zone] Final zone reached. Size: "));
        // Once final, the bounds stay at the target, here still at tick 140, and the start equals
        // the target.
        host.tick(100);
        assertEquals(data.targetMinX(), data.minXAt(140));
        assertEquals(data.startMaxZ(), data.targetMaxZ());
    }

    @Test
    void playersOutsideInTheZoneDimensionTakeDamageEachInterval() throws IOException {
        // With no phases the square holds at ±100, and damage comes every 5 ticks.
        ZoneConfig.PHASES.set(List.of());
        ZoneConfig.INITIAL_RADIUS.set(100);
        ZoneConfig.DAMAGE_INTERVAL_TICKS.set(5);
        // Only Out is outside and damageable. Edge sits exactly on a corner, Creative and
        // Spectator are outside but exempt by game mode, and Nether is outside in another
        // dimension.
        TestHost host = new TestHost(world, "Out,150,0,survival", "Edge,100,-100,survival",
                "Creative,150,0,creative", "Spectator,0,150,spectator");
        host.server.getPlayerList().getPlayers().add(
                new ServerPlayer("Nether", host.server.getLevel(Level.NETHER), 500, 64, 0, GameType.SURVIVAL));
        host.tick(4);
        assertEquals(20.0F, host.player(0).getHealth());
        // After 10 ticks Out has taken two hits of the default 2.0, so 20 → 16.
        host.tick(6);
        assertEquals(16.0F, host.player(0).getHealth());
        for (int i = 1; i < 5; i++) {
            assertEquals(20.0F, host.player(i).getHealth(), host.player(i).getScoreboardName());
        }
        ZoneConfig.DAMAGE_CREATIVE.set(true);
        // With creative damage on and amount 0, the next interval leaves health unchanged. With
        // amount 3 the creative player drops 20 → 17, while the spectator stays exempt.
        ZoneConfig.DAMAGE_AMOUNT.set(0.0D);
        host.tick(5);
        assertEquals(16.0F, host.player(0).getHealth());
        ZoneConfig.DAMAGE_AMOUNT.set(3.0D);
        host.tick(5);
        assertEquals(17.0F, host.player(2).getHealth());
        assertEquals(20.0F, host.player(3).getHealth());
    }

    @Test
    void zoneStartRestartsFromTheConfigSquare() throws IOException {
        ZoneConfig.AUTO_START.set(false);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        // The zone is started from the config square; the default radius gives a west edge of
        // −1000.
        assertTrue(host.run("zone start").endsWith("Shrinkin Zone started from config values."));
        assertTrue(host.data().active() && host.data().shrinking());
        assertEquals(-1000.0D, host.data().startMinX());
        assertTrue(host.log.get(0).contains("Started at center (0, 0)"));
    }

    @Test
    void zoneStopFreezesTheSquareWhereItStands() throws IOException {
        ZoneConfig.PHASES.set(List.of(1));
        ZoneConfig.INITIAL_RADIUS.set(100);
        TestHost host = new TestHost(world, "Steve,0,0,survival", "Out,150,0,survival");
        // Halfway through the one-second phase; stop must freeze the square there, as the new
        // start, for the remaining ticks.
        host.tick(10);
        double minX = host.data().minXAt(10);
        assertEquals("Shrinkin Zone stopped. Damage and wall disabled.", host.run("zone stop"));
        host.tick(30);
        ZoneSavedData data = host.data();
        assertFalse(data.active() || data.shrinking());
        assertEquals(minX, data.minXAt(40));
        assertEquals(minX, data.startMinX());
        // Out stands outside, but with the zone stopped it stays at full health.
        assertEquals(20.0F, host.player(1).getHealth());
        assertTrue(host.run("zone status").contains("phase=1/1,"));
    }

    @Test
    void zoneResetGoesBackToTheConfigSquareInactive() throws IOException {
        ZoneConfig.INITIAL_RADIUS.set(100);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        // After 200 ticks the default zone has moved. Reset must restore the ±100 config square,
        // inactive at phase 0, at any later tick.
        host.tick(200);
        assertEquals("Shrinkin Zone reset to config center/radius and disabled.", host.run("zone reset"));
        ZoneSavedData data = host.data();
        assertFalse(data.active() || data.shrinking());
        assertEquals(0, data.phase());
        assertEquals(-100.0D, data.minXAt(500));
        assertEquals(100.0D, data.maxZAt(500));
    }

    @Test
    void zoneNextStartsAdvancesAndRefusesAtTheFinalZone() throws IOException {
        ZoneConfig.AUTO_START.set(false);
        // 90 s is reported as "1m 30s" and 45 s as "45s".
        ZoneConfig.PHASES.set(List.of(90, 45));
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        String started = host.run("zone next");
        assertTrue(started.endsWith("Shrinkin Zone was inactive; phase 1 started."), started);
        assertTrue(started.contains(" in 1m 30s."), started);
        double targetMinX = host.data().targetMinX();
        host.tick(5);
        String advanced = host.run("zone next");
        assertTrue(advanced.endsWith("Shrinkin Zone advanced to phase 2/2."), advanced);
        assertTrue(advanced.contains("Phase 2/2") && advanced.contains(" in 45s."), advanced);
        // The second phase starts from the first phase's target and ends at tick 5 + 45 × 20 =
        // 905.
        assertEquals(targetMinX, host.data().startMinX());
        assertEquals(5L + 45 * 20, host.data().phaseEndTick());
        // A third next forces the final zone. A fourth is refused, and with no phases configured a
        // different error is given.
        String last = host.run("zone next");
        assertTrue(last.startsWith("§c[Shrinkin Zone] Final zone forced by /zone next."), last);
        assertTrue(last.endsWith("Shrinkin Zone advanced to the final zone."), last);
        assertEquals("Error: Shrinkin Zone is already at the final phase.", host.run("zone next"));
        ZoneConfig.PHASES.set(List.of());
        assertEquals("Error: Shrinkin Zone has no shrink phases configured.", host.run("zone next"));
    }

    @Test
    void zoneStatusReportsTheZoneOnOneLine() throws IOException {
        ZoneConfig.PHASES.set(List.of(600));
        ZoneConfig.INITIAL_RADIUS.set(100);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        // The one 600-second phase ends at tick 12000. At tick 39, 11961 ticks remain, 598.05 s,
        // which reads 598s.
        host.tick(39);
        ZoneSavedData data = host.data();
        String status = host.run("zone status");
        // Bounds are formatted with one decimal under Locale.ROOT, as the status line must print
        // them.
        assertTrue(status.startsWith(String.format(Locale.ROOT,
                "Shrinkin Zone: active=true, shrinking=true, phase=1/1, bounds=[%.1f..%.1f]x[%.1f..%.1f], size=",
                data.minXAt(39), data.maxXAt(39), data.minZAt(39), data.maxZAt(39))), status);
        assertTrue(status.endsWith(", remaining=598s"), status);
        assertFalse(status.contains("\n"));
    }

    @Test
    void zoneCommandsNeedPermissionAndAnAvailableDimension() throws IOException {
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        host.log.clear();
        // At permission level 1 the command is unknown and does nothing. Level 2 runs it.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack().withPermission(1), "zone stop");
        assertEquals(List.of("Error: Unknown or incomplete command: zone stop"), host.log);
        assertTrue(host.data().active());
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack().withPermission(2), "zone stop");
        assertFalse(host.data().active());
        ZoneConfig.DIMENSION.set("minecraft:nowhere");
        // Every subcommand must give the same error when the configured dimension is missing.
        for (String command : List.of("start", "stop", "reset", "next", "status")) {
            assertEquals("Error: Configured dimension is unavailable: minecraft:nowhere", host.run("zone " + command));
        }
    }

    @Test
    void savedZoneCarriesOnAtTheNextStart() throws IOException {
        TestHost first = new TestHost(world, "Steve,0,0,survival");
        first.tick(100);
        ZoneSavedData saved = first.data();
        // Stopping saves the zone. Each restart, with auto-start off and then on, must resume it
        // silently with the same targets, end tick and a world time of 100.
        first.server.stopServer();
        for (boolean autoStart : new boolean[] {false, true}) {
            ZoneConfig.AUTO_START.set(autoStart);
            TestHost next = new TestHost(world, "Steve,0,0,survival");
            ZoneSavedData loaded = next.data();
            assertEquals(List.of(), next.log);
            assertTrue(loaded.active() && loaded.shrinking());
            assertEquals(saved.targetMinX(), loaded.targetMinX());
            assertEquals(saved.targetPointZ(), loaded.targetPointZ());
            assertEquals(saved.phaseEndTick(), loaded.phaseEndTick());
            assertEquals(100L, next.server.overworld().getGameTime());
            next.server.stopServer();
        }
    }

    @Test
    void clientsReceiveEveryChangeAndAResyncEachSecond() throws IOException {
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        ZoneSavedData data = host.data();
        ZoneSyncPayload expected = new ZoneSyncPayload(true, "minecraft:overworld",
                data.startMinX(), data.startMaxX(), data.startMinZ(), data.startMaxZ(),
                data.targetMinX(), data.targetMaxX(), data.targetMinZ(), data.targetMaxZ(),
                data.phaseStartTick(), data.phaseEndTick());
        assertEquals(expected, ClientZoneState.get());
        // The client bounds at tick 3000 match the server's.
        assertEquals(data.minZAt(3000), ClientZoneState.minZAt(ClientZoneState.get(), 3000));
        ZoneSyncPayload stale = new ZoneSyncPayload(false, "minecraft:the_end", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // A wrong state pushed into the client survives 19 ticks and is replaced on the 20th, the
        // once-a-second resync. Stopping the zone is sent at once.
        ClientZoneState.apply(stale);
        host.tick(19);
        assertEquals(stale, ClientZoneState.get());
        host.tick(1);
        assertEquals(expected, ClientZoneState.get());
        host.run("zone stop");
        assertFalse(ClientZoneState.get().active());
    }

    @Test
    void wallIsDrawnNearTheCameraOnlyWhileActiveInItsDimension() throws IOException {
        ZoneConfig.PHASES.set(List.of());
        ZoneConfig.INITIAL_RADIUS.set(100);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        List<float[]> drawn = host.frame(384.0F);
        assertNotNull(drawn);
        // Every vertex has the fixed wall colour and an alpha in (0, 72], and the count is a
        // multiple of eight.
        assertEquals(0, drawn.size() % 8);
        for (float[] vertex : drawn) {
            assertArrayEquals(new float[] {0x23, 0x91, 0xFF}, new float[] {vertex[3], vertex[4], vertex[5]});
            assertTrue(vertex[6] > 0 && vertex[6] <= 72);
        }
        // The north wall at z = −100 lies ahead of the camera, which looks north, and is drawn.
        // The south wall at z = 100 is behind it and culled.
        assertTrue(drawn.stream().anyMatch(vertex -> vertex[2] == -100.0F));
        assertTrue(drawn.stream().noneMatch(vertex -> vertex[2] == 100.0F), "the wall behind the camera is culled");

        // A client level in another dimension, or a stopped zone, draws nothing.
        Minecraft.getInstance().level = new ClientLevel(Level.NETHER, 0);
        assertNull(host.frame(384.0F));
        Minecraft.getInstance().level = new ClientLevel(Level.OVERWORLD, 0);
        host.run("zone stop");
        assertNull(host.frame(384.0F));
    }
}
