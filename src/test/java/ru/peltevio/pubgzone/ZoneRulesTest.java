/*
 * Checks the rules beneath the jobs: random targets stay inside the square, bounds interpolate
 * linearly between phase ticks on both client and server, the older saved centre-and-radius form
 * converts to square bounds, and the wall's alpha fades with distance relative to the far plane.
 * Settings are reset before each test, as in ZoneJobsTest.
 */
package ru.peltevio.pubgzone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: targets, interpolation, the older saved form and the wall's fade. */
class ZoneRulesTest {
    @TempDir
    Path world;

    @BeforeEach
    void defaults() throws IOException {
        TestHost.defaults();
    }

    @Test
    void randomTargetIsAtMostHalfTheAreaAndInsideIt() throws IOException {
        ZoneConfig.INITIAL_RADIUS.set(100);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        // Fifty restarts of random targets. On each axis the target lies within ±100 and contains
        // its target point, and its width is between 50 and 100, with a small tolerance.
        for (int i = 0; i < 50; i++) {
            host.run("zone start");
            ZoneSavedData data = host.data();
            for (double[] axis : List.of(
                    new double[] {data.targetMinX(), data.targetMaxX(), data.targetPointX()},
                    new double[] {data.targetMinZ(), data.targetMaxZ(), data.targetPointZ()})) {
                assertTrue(-100.0D <= axis[0] && axis[0] <= axis[2] && axis[2] <= axis[1] && axis[1] <= 100.0D);
                assertTrue(axis[1] - axis[0] >= 50.0D - 1.0E-9 && axis[1] - axis[0] <= 100.0D + 1.0E-9);
            }
        }
    }

    @Test
    void boundsInterpolateWithinThePhaseAndClampOutsideIt() {
        // Start ±100, target x [−20, 30], z [−40, 10], phase from tick 100 to 300. Before the
        // phase, tick 50 gives the start edge −100. Halfway, tick 200 gives −100 + (−20 + 100) ×
        // 0.5 = −60. After it, tick 400 gives the target 30.
        ZoneSyncPayload payload = new ZoneSyncPayload(true, "minecraft:overworld",
                -100, 100, -100, 100, -20, 30, -40, 10, 100, 300);
        assertEquals(-100.0D, ClientZoneState.minXAt(payload, 50));
        assertEquals(-60.0D, ClientZoneState.minXAt(payload, 200));
        assertEquals(30.0D, ClientZoneState.maxXAt(payload, 400));
        // A phase whose start and end tick are equal yields the target even at tick 0.
        ZoneSyncPayload instant = new ZoneSyncPayload(true, "minecraft:overworld",
                -100, 100, -100, 100, -20, 30, -40, 10, 300, 300);
        assertEquals(-40.0D, ClientZoneState.minZAt(instant, 0));

        ZoneSavedData data = new ZoneSavedData();
        data.setPhaseBounds(-100, 100, -100, 100, -20, 30, -40, 10, 5, -15);
        data.setPhaseTicks(100, 300);
        // ZoneSavedData gives the target when not shrinking. When shrinking, tick 200 gives 100 +
        // (10 − 100) × 0.5 = 55.
        assertEquals(10.0D, data.maxZAt(200), "not shrinking: the target bounds");
        data.setShrinking(true);
        assertEquals(55.0D, data.maxZAt(200));
        assertEquals(-100.0D, data.minZAt(0));
    }

    @Test
    void olderCentreAndRadiusFormIsConvertedToSquareBounds() {
        // Centre (10, −20), start radius 100, target radius 50. The start becomes x [−90, 110], z
        // [−120, 80], the target x [−40, 60], z [−70, 30], and the target point is the centre.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Active", true);
        tag.putBoolean("Shrinking", true);
        tag.putDouble("CenterX", 10);
        tag.putDouble("CenterZ", -20);
        tag.putDouble("PhaseStartRadius", 100);
        tag.putDouble("PhaseTargetRadius", 50);
        tag.putLong("PhaseEndTick", 600);
        ZoneSavedData data = ZoneSavedData.load(tag, null);
        assertTrue(data.active() && data.shrinking());
        assertEquals(List.of(-90.0D, 110.0D, -120.0D, 80.0D, -40.0D, 60.0D, -70.0D, 30.0D, 10.0D, -20.0D), List.of(
                data.startMinX(), data.startMaxX(), data.startMinZ(), data.startMaxZ(),
                data.targetMinX(), data.targetMaxX(), data.targetMinZ(), data.targetMaxZ(),
                data.targetPointX(), data.targetPointZ()));
        assertEquals(600L, data.phaseEndTick());
    }

    @Test
    void wallFadesWithDistanceScaledToTheFarPlane() throws IOException {
        ZoneConfig.PHASES.set(List.of());
        ZoneConfig.INITIAL_RADIUS.set(200);
        TestHost host = new TestHost(world, "Steve,0,0,survival");
        List<float[]> near = host.frame(384.0F);
        assertNotNull(near);
        // For far 384, fadeStart 222.72 is 0.58 × 384 and fadeEnd 307.2 is 0.8 × 384. Alpha 72 is
        // full and 0 is none.
        assertTrue(near.stream().anyMatch(vertex -> vertex[6] == 72), "full alpha up to fadeStart 222.72");
        assertTrue(near.stream().anyMatch(vertex -> vertex[6] == 0), "no alpha from fadeEnd 307.2");
        List<float[]> byDistance = near.stream()
                .sorted(Comparator.comparingDouble(vertex -> vertex[0] * vertex[0] + vertex[1] * vertex[1] + vertex[2] * vertex[2]))
                .toList();
        for (int i = 1; i < byDistance.size(); i++) {
            assertTrue(byDistance.get(i)[6] <= byDistance.get(i - 1)[6], "alpha falls with distance");
        }
        // For far 1024, fadeStart is 593.92, beyond every vertex of a radius-200 wall, so all stay
        // at full alpha.
        assertTrue(host.frame(1024.0F).stream().allMatch(vertex -> vertex[6] == 72), "fadeStart 593.92 for far 1024");
        assertTrue(host.frame(200_000.0F).stream().anyMatch(vertex -> vertex[6] == 0), "a far plane past 131072 falls back to 384");
        // At radius 1000 every wall lies past the fade distance at far 384, so the frame draws
        // nothing.
        ZoneConfig.INITIAL_RADIUS.set(1000);
        host.run("zone start");
        assertEquals(null, host.frame(384.0F), "walls past fadeEnd plus a segment are skipped");
    }
}
