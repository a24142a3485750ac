// Stand-in for Minecraft's HolderLookup (the host is not served here): the mod reads no registry through it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
