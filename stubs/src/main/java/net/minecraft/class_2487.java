// Stand-in for Minecraft 1.21.1 CompoundTag (class_2487): named NBT values; typed getters give
// 0/""/false/an empty tag when the name is absent or holds another type.
package net.minecraft;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Minecraft keeps tags in a HashMap, so its key order is not insertion order; this stub keeps
     * insertion order.
     */
    private final Map<String, class_2520> tags = new LinkedHashMap<>();

    /** A number, string or int array in the compound (the stand-in's one class for Minecraft's value tags). */
    private record Value(byte id, Object value) implements class_2520 {
        @Override
        public byte getId() {
            return id;
        }

        @Override
        public Value copy() {
            return value instanceof int[] ints ? new Value(id, ints.clone()) : this;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value v && v.id == id
                && (value instanceof int[] ints ? Arrays.equals(ints, (int[]) v.value) : value.equals(v.value));
        }

        @Override
        public int hashCode() {
            return value instanceof int[] ints ? Arrays.hashCode(ints) : value.hashCode();
        }

        @Override
        public String toString() {
            return value instanceof int[] ints ? Arrays.toString(ints) : value instanceof String s ? '"' + s + '"' : value.toString();
        }
    }

    public class_2520 put(String name, class_2520 tag) {
        // Minecraft rejects a null tag with an IllegalArgumentException; this stub stores it.
        return tags.put(name, tag);
    }

    public class_2520 method_10566(String name, class_2520 tag) {
        return put(name, tag);
    }

    public boolean contains(String name) {
        return tags.containsKey(name);
    }

    public void remove(String name) {
        tags.remove(name);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public boolean method_33133() {
        return isEmpty();
    }

    private Number number(String name) {
        return tags.get(name) instanceof Value v && v.value instanceof Number n ? n : null;
    }

    public void putInt(String name, int value) {
        tags.put(name, new Value(TAG_INT, value));
    }

    public void method_10569(String name, int value) {
        putInt(name, value);
    }

    public int getInt(String name) {
        Number n = number(name);
        // Number.intValue truncates, so a stored double of -1.5 reads as -1; Minecraft floors
        // doubles here and gives -2.
        return n == null ? 0 : n.intValue();
    }

    public int method_10550(String name) {
        return getInt(name);
    }

    public void putDouble(String name, double value) {
        tags.put(name, new Value(TAG_DOUBLE, value));
    }

    public void method_10549(String name, double value) {
        putDouble(name, value);
    }

    public double getDouble(String name) {
        Number n = number(name);
        return n == null ? 0.0 : n.doubleValue();
    }

    public double method_10574(String name) {
        return getDouble(name);
    }

    public void putByte(String name, byte value) {
        tags.put(name, new Value(TAG_BYTE, value));
    }

    public byte getByte(String name) {
        Number n = number(name);
        return n == null ? 0 : n.byteValue();
    }

    public void putBoolean(String name, boolean value) {
        putByte(name, (byte) (value ? 1 : 0));
    }

    public void method_10556(String name, boolean value) {
        putBoolean(name, value);
    }

    public boolean getBoolean(String name) {
        return getByte(name) != 0;
    }

    public boolean method_10577(String name) {
        return getBoolean(name);
    }

    public void putString(String name, String value) {
        tags.put(name, new Value(TAG_STRING, value));
    }

    public void method_10582(String name, String value) {
        putString(name, value);
    }

    public String getString(String name) {
        return tags.get(name) instanceof Value v && v.value instanceof String s ? s : "";
    }

    public String method_10558(String name) {
        return getString(name);
    }

    /** Stored as four ints, most significant first. */
    public void putUUID(String name, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(name, new Value(TAG_INT_ARRAY, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public void method_25927(String name, UUID id) {
        putUUID(name, id);
    }

    public boolean hasUUID(String name) {
        return tags.get(name) instanceof Value v && v.value instanceof int[] ints && ints.length == 4;
    }

    public boolean method_25928(String name) {
        return hasUUID(name);
    }

    /** The stored UUID; like Minecraft, fails when the name holds none. */
    public UUID getUUID(String name) {
        if (!hasUUID(name)) throw new IllegalArgumentException("Expected UUID-Tag under " + name);
        int[] ints = (int[]) ((Value) tags.get(name)).value;
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public UUID method_25926(String name) {
        return getUUID(name);
    }

    public class_2487 getCompound(String name) {
        return tags.get(name) instanceof class_2487 tag ? tag : new class_2487();
    }

    public class_2487 method_10562(String name) {
        return getCompound(name);
    }

    /** The list under the name if its elements have that type id (or it is empty), else a new empty list. */
    public class_2499 getList(String name, int type) {
        return tags.get(name) instanceof class_2499 list && (list.isEmpty() || list.getElementType() == type) ? list : new class_2499();
    }

    public class_2499 method_10554(String name, int type) {
        return getList(name, type);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public class_2487 copy() {
        class_2487 copy = new class_2487();
        tags.forEach((name, tag) -> copy.tags.put(name, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Keys appear in insertion order with plain values, for example {a:1,b:"x"}; Minecraft's
        // text form sorts the keys and adds type suffixes such as 1b and 2.0d.
        tags.forEach((name, tag) -> text.append(text.length() > 1 ? "," : "").append(name).append(':').append(tag));
        return text.append('}').toString();
    }
}
