// Stand-in for Minecraft 1.21.1 CustomData (class_9279): an immutable wrapper of a CompoundTag.
package net.minecraft;

public final class class_9279 {
    public static final class_9279 EMPTY = new class_9279(new class_2487());

    private final class_2487 tag;

    private class_9279(class_2487 tag) {
        this.tag = tag;
    }

    public static class_9279 of(class_2487 tag) {
        return new class_9279(tag.copy());
    }

    public class_2487 copyTag() {
        return tag.copy();
    }

    public class_2487 method_57461() {
        return copyTag();
    }

    public boolean isEmpty() {
        return tag.method_33133();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 data && data.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
