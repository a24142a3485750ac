// Stand-in for Minecraft's DamageSource (the host is not served here): only the kind of damage.
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
}
