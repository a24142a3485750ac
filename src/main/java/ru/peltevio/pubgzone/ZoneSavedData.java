/*
 * Keeps the zone state on the server and persists it as one SavedData entry in the overworld's
 * data storage, so get returns the same instance to every caller on that server. Each setter marks
 * the data dirty, and save writes every field along with a bounds version. load reads that format,
 * or converts an older center-and-radius form into square bounds. The *At methods give the bounds
 * at a tick by interpolating from the start bounds toward the target bounds by the clamped
 * progress of the phase.
 */
package ru.peltevio.pubgzone;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent zone state: start and target bounds of the current phase, the
 * target point and the phase timing. The current bounds are interpolated
 * between start and target by a single progress value.
 */
public final class ZoneSavedData extends SavedData {

    /**
     * Name under which the entry is stored; existing saves are found by this name.
     */
    private static final String FILE_NAME = "pubgzone_state";
    /**
     * Stored as BoundsVersion. load treats a missing or lower value as the older center-and-radius
     * format, since a missing int tag reads as 0.
     */
    private static final int BOUNDS_VERSION = 1;

    /**
     * Pairs the no-argument constructor, used when nothing is stored yet, with load for existing
     * data.
     */
    private static final Factory<ZoneSavedData> FACTORY = new Factory<>(
            ZoneSavedData::new,
            ZoneSavedData::load
    );

    private boolean initialized;
    private boolean active;
    private boolean shrinking;
    private int phase;

    private double startMinX;
    private double startMaxX;
    private double startMinZ;
    private double startMaxZ;
    private double targetMinX;
    private double targetMaxX;
    private double targetMinZ;
    private double targetMaxZ;
    private double targetPointX;
    private double targetPointZ;

    private long phaseStartTick;
    private long phaseEndTick;

    /**
     * Always stored in the overworld, whichever dimension the zone is in, so there is one state
     * per server.
     */
    public static ZoneSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(FACTORY, FILE_NAME);
    }

    public static ZoneSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        ZoneSavedData data = new ZoneSavedData();
        data.initialized = tag.getBoolean("Initialized");
        data.active = tag.getBoolean("Active");
        data.shrinking = tag.getBoolean("Shrinking");
        data.phase = tag.getInt("Phase");
        data.phaseStartTick = tag.getLong("PhaseStartTick");
        data.phaseEndTick = tag.getLong("PhaseEndTick");
        if (tag.getInt("BoundsVersion") >= BOUNDS_VERSION) {
            data.startMinX = tag.getDouble("StartMinX");
            data.startMaxX = tag.getDouble("StartMaxX");
            data.startMinZ = tag.getDouble("StartMinZ");
            data.startMaxZ = tag.getDouble("StartMaxZ");
            data.targetMinX = tag.getDouble("TargetMinX");
            data.targetMaxX = tag.getDouble("TargetMaxX");
            data.targetMinZ = tag.getDouble("TargetMinZ");
            data.targetMaxZ = tag.getDouble("TargetMaxZ");
            data.targetPointX = tag.getDouble("TargetPointX");
            data.targetPointZ = tag.getDouble("TargetPointZ");
        } else {
            // Older format with center and radius: convert to square bounds.
            double centerX = tag.getDouble("CenterX");
            double centerZ = tag.getDouble("CenterZ");
            double startRadius = tag.getDouble("PhaseStartRadius");
            double targetRadius = tag.getDouble("PhaseTargetRadius");
            // For example, center (100, 0) with a start radius of 50 gives X from 50 to 150 and Z
            // from -50 to 50; the target point becomes the center.
            data.startMinX = centerX - startRadius;
            data.startMaxX = centerX + startRadius;
            data.startMinZ = centerZ - startRadius;
            data.startMaxZ = centerZ + startRadius;
            data.targetMinX = centerX - targetRadius;
            data.targetMaxX = centerX + targetRadius;
            data.targetMinZ = centerZ - targetRadius;
            data.targetMaxZ = centerZ + targetRadius;
            data.targetPointX = centerX;
            data.targetPointZ = centerZ;
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Written on every save so that the next load takes the versioned bounds branch.
        tag.putInt("BoundsVersion", BOUNDS_VERSION);
        tag.putBoolean("Initialized", initialized);
        tag.putBoolean("Active", active);
        tag.putBoolean("Shrinking", shrinking);
        tag.putInt("Phase", phase);
        tag.putDouble("StartMinX", startMinX);
        tag.putDouble("StartMaxX", startMaxX);
        tag.putDouble("StartMinZ", startMinZ);
        tag.putDouble("StartMaxZ", startMaxZ);
        tag.putDouble("TargetMinX", targetMinX);
        tag.putDouble("TargetMaxX", targetMaxX);
        tag.putDouble("TargetMinZ", targetMinZ);
        tag.putDouble("TargetMaxZ", targetMaxZ);
        tag.putDouble("TargetPointX", targetPointX);
        tag.putDouble("TargetPointZ", targetPointZ);
        tag.putLong("PhaseStartTick", phaseStartTick);
        tag.putLong("PhaseEndTick", phaseEndTick);
        return tag;
    }

    /**
     * Fraction of the phase elapsed at the given tick, clamped to 0 to 1. It is 1 when the zone is
     * not shrinking or the end tick is not after the start tick, which also avoids dividing by
     * zero. For example, start 1000, end 3000 and tick 1500 give 0.25.
     */
    private double progressAt(long tick) {
        if (!shrinking || phaseEndTick <= phaseStartTick) {
            return 1.0D;
        }
        double raw = (double) (tick - phaseStartTick) / (phaseEndTick - phaseStartTick);
        return Math.max(0.0D, Math.min(1.0D, raw));
    }

    /**
     * For example, progress 0.25 with start 100 and target 60 gives 100 + (-40 × 0.25) = 90.
     */
    private double lerp(double start, double target, long tick) {
        return start + (target - start) * progressAt(tick);
    }

    public double minXAt(long tick) { return lerp(startMinX, targetMinX, tick); }
    public double maxXAt(long tick) { return lerp(startMaxX, targetMaxX, tick); }
    public double minZAt(long tick) { return lerp(startMinZ, targetMinZ, tick); }
    public double maxZAt(long tick) { return lerp(startMaxZ, targetMaxZ, tick); }

    public boolean initialized() { return initialized; }
    public boolean active() { return active; }
    public boolean shrinking() { return shrinking; }
    public int phase() { return phase; }
    public double startMinX() { return startMinX; }
    public double startMaxX() { return startMaxX; }
    public double startMinZ() { return startMinZ; }
    public double startMaxZ() { return startMaxZ; }
    public double targetMinX() { return targetMinX; }
    public double targetMaxX() { return targetMaxX; }
    public double targetMinZ() { return targetMinZ; }
    public double targetMaxZ() { return targetMaxZ; }
    public double targetPointX() { return targetPointX; }
    public double targetPointZ() { return targetPointZ; }
    public long phaseStartTick() { return phaseStartTick; }
    public long phaseEndTick() { return phaseEndTick; }

    /**
     * Every setter marks the data dirty so that the next world save writes it.
     */
    public void setInitialized(boolean value) { this.initialized = value; setDirty(); }
    public void setActive(boolean value) { this.active = value; setDirty(); }
    public void setShrinking(boolean value) { this.shrinking = value; setDirty(); }
    public void setPhase(int value) { this.phase = value; setDirty(); }

    /**
     * Replaces all start bounds, target bounds and the target point together and leaves the phase
     * ticks alone; those are set through setPhaseTicks.
     */
    public void setPhaseBounds(
            double startMinX, double startMaxX, double startMinZ, double startMaxZ,
            double targetMinX, double targetMaxX, double targetMinZ, double targetMaxZ,
            double targetPointX, double targetPointZ) {
        this.startMinX = startMinX;
        this.startMaxX = startMaxX;
        this.startMinZ = startMinZ;
        this.startMaxZ = startMaxZ;
        this.targetMinX = targetMinX;
        this.targetMaxX = targetMaxX;
        this.targetMinZ = targetMinZ;
        this.targetMaxZ = targetMaxZ;
        this.targetPointX = targetPointX;
        this.targetPointZ = targetPointZ;
        setDirty();
    }

    public void setPhaseTicks(long start, long end) {
        this.phaseStartTick = start;
        this.phaseEndTick = end;
        setDirty();
    }
}
