// Stand-in for Minecraft's RegistryFriendlyByteBuf (the host is not served here): the reads and
// writes the mod's codec uses, handed on to a Netty buffer; strings are a VarInt length and UTF-8.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf {
    private final ByteBuf source;

    public RegistryFriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeDouble(double value) {
        source.writeDouble(value);
    }

    public double readDouble() {
        return source.readDouble();
    }

    public void writeLong(long value) {
        source.writeLong(value);
    }

    public long readLong() {
        return source.readLong();
    }

    public void writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            source.writeByte((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        source.writeByte(length);
        source.writeBytes(bytes);
    }

    public String readUtf() {
        int length = 0;
        int shift = 0;
        byte part;
        do {
            part = source.readByte();
            length |= (part & 0x7F) << shift;
            shift += 7;
        } while ((part & 0x80) != 0);
        return source.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }
}
