// Stand-in for Minecraft's ServerPlayer (the host is not served here): a player standing still
// with a game mode and health; hurt honours the cooldown that invulnerableTime holds.
package net.minecraft.server.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.GameType;

public class ServerPlayer {
    private static final int HURT_COOLDOWN = 20;

    public int invulnerableTime;
    private final String name;
    private final ServerLevel level;
    private final double x;
    private final double y;
    private final double z;
    private final GameType gameMode;
    private float health = 20.0F;

    public ServerPlayer(String name, ServerLevel level, double x, double y, double z, GameType gameMode) {
        this.name = name;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.gameMode = gameMode;
    }

    public String getScoreboardName() {
        return name;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getEyeY() {
        return y + 1.62D;
    }

    public double getZ() {
        return z;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public float getHealth() {
        return health;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    /** A hit in the second half of the cooldown after the last one is ignored; health stops at 0. */
    public boolean hurt(DamageSource source, float amount) {
        if (invulnerableTime > HURT_COOLDOWN / 2 || health <= 0.0F) {
            return false;
        }
        invulnerableTime = HURT_COOLDOWN;
        health = Math.max(0.0F, health - amount);
        return true;
    }

    public void tick() {
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }
}
