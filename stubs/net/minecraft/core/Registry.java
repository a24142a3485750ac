// Stand-in for Minecraft's Registry (the host is not served here): only a type for registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
