// Stand-in for Minecraft's DamageSources (the host is not served here).
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource outOfBorder() {
        return new DamageSource("outsideBorder");
    }
}
