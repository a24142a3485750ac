// Stand-in for Minecraft's NbtIo (the host is not served here): a compound as an uncompressed
// named binary tag file (tag ids: byte 1, int 3, long 4, double 6, compound 10, end 0).
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            out.writeByte(10);
            out.writeUTF("");
            for (Map.Entry<String, Object> entry : tag.tags.entrySet()) {
                Object value = entry.getValue();
                // Any value that is not a byte, int or long is tagged and written as a double,
                // while the host writes each tag with its own type.
                out.writeByte(value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof Long ? 4 : 6);
                out.writeUTF(entry.getKey());
                if (value instanceof Byte b) {
                    out.writeByte(b);
                } else if (value instanceof Integer i) {
                    out.writeInt(i);
                } else if (value instanceof Long l) {
                    out.writeLong(l);
                } else {
                    out.writeDouble((Double) value);
                }
            }
            out.writeByte(0);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        CompoundTag tag = new CompoundTag();
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            if (in.readByte() != 10) {
                throw new IOException("Root tag must be a compound: " + file);
            }
            in.readUTF();
            for (int type = in.readByte(); type != 0; type = in.readByte()) {
                String key = in.readUTF();
                // Only byte, int, long and double entries are read, and any other type throws,
                // while the host's NbtIo reads every tag type.
                tag.tags.put(key, switch (type) {
                    case 1 -> in.readByte();
                    case 3 -> in.readInt();
                    case 4 -> in.readLong();
                    case 6 -> in.readDouble();
                    default -> throw new IOException("Unsupported tag type " + type + " in " + file);
                });
            }
        }
        return tag;
    }
}
