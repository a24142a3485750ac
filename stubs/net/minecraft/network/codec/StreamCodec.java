// Stand-in for Minecraft's StreamCodec (the host is not served here).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}
