/*
 * Keeps the most recently applied zone payload in one volatile static field, and works out the
 * square's edges at any game time by moving each start bound linearly toward its target bound.
 * apply swaps the whole record at once, so a reader on another thread sees either the old payload
 * or the new one and never a mix of both. All four edge methods share progressAt, so the edges
 * move together.
 */
package ru.peltevio.pubgzone;

public final class ClientZoneState {
    private static volatile ZoneSyncPayload state = new ZoneSyncPayload(false, "minecraft:overworld", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    private ClientZoneState() {
    }

    public static void apply(ZoneSyncPayload payload) {
        state = payload;
    }

    public static ZoneSyncPayload get() {
        return state;
    }

    /**
     * Progress is the elapsed share of the phase, clamped to 0..1. For example, start 100, end 300
     * and time 200 give 0.5. An empty or reversed span returns 1, so the target bounds apply at
     * once and there is no division by zero.
     */
    private static double progressAt(ZoneSyncPayload payload, long gameTime) {
        if (payload.phaseEndTick() <= payload.phaseStartTick()) {
            return 1.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, (double) (gameTime - payload.phaseStartTick()) / (payload.phaseEndTick() - payload.phaseStartTick())));
    }

    private static double lerp(double from, double to, double progress) {
        return from + (to - from) * progress;
    }

    public static double minXAt(ZoneSyncPayload payload, long gameTime) {
        return lerp(payload.startMinX(), payload.targetMinX(), progressAt(payload, gameTime));
    }

    public static double maxXAt(ZoneSyncPayload payload, long gameTime) {
        return lerp(payload.startMaxX(), payload.targetMaxX(), progressAt(payload, gameTime));
    }

    public static double minZAt(ZoneSyncPayload payload, long gameTime) {
        return lerp(payload.startMinZ(), payload.targetMinZ(), progressAt(payload, gameTime));
    }

    public static double maxZAt(ZoneSyncPayload payload, long gameTime) {
        return lerp(payload.startMaxZ(), payload.targetMaxZ(), progressAt(payload, gameTime));
    }
}
