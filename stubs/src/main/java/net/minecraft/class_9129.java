// Stand-in for Minecraft 1.21.1 RegistryFriendlyByteBuf (class_9129): a growable byte buffer
// written at one end and read from the other.
package net.minecraft;

import java.nio.ByteBuffer;
import java.util.UUID;

public class class_9129 {
    private final class_5455 registryAccess;
    private ByteBuffer bytes = ByteBuffer.allocate(256);
    private int readerIndex;

    public class_9129(class_5455 registryAccess) {
        this.registryAccess = registryAccess;
    }

    public class_9129() {
        this(class_5455.EMPTY);
    }

    public class_5455 registryAccess() {
        return registryAccess;
    }

    public int readableBytes() {
        return bytes.position() - readerIndex;
    }

    private ByteBuffer forWrite(int size) {
        if (bytes.remaining() < size) {
            ByteBuffer larger = ByteBuffer.allocate(Math.max(bytes.capacity() * 2, bytes.position() + size));
            larger.put(bytes.flip());
            bytes = larger;
        }
        return bytes;
    }

    private int forRead(int size) {
        if (readableBytes() < size) throw new IndexOutOfBoundsException("Not enough bytes to read " + size);
        int at = readerIndex;
        readerIndex += size;
        return at;
    }

    public class_9129 writeInt(int value) {
        forWrite(4).putInt(value);
        return this;
    }

    public int readInt() {
        return bytes.getInt(forRead(4));
    }

    public class_9129 writeLong(long value) {
        forWrite(8).putLong(value);
        return this;
    }

    public long readLong() {
        return bytes.getLong(forRead(8));
    }

    public class_9129 writeUUID(UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public class_9129 method_10797(UUID id) {
        return writeUUID(id);
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public UUID method_10790() {
        return readUUID();
    }

    public class_9129 writeBlockPos(class_2338 pos) {
        // Writes three ints, 12 bytes, unlike Minecraft, which packs the position into one long of
        // 8 bytes; only this stub's readBlockPos reads it back.
        return writeInt(pos.getX()).writeInt(pos.getY()).writeInt(pos.getZ());
    }

    public class_9129 method_10807(class_2338 pos) {
        return writeBlockPos(pos);
    }

    public class_2338 readBlockPos() {
        return new class_2338(readInt(), readInt(), readInt());
    }

    public class_2338 method_10811() {
        return readBlockPos();
    }
}
