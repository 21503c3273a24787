// Stand-in for Minecraft 1.21.1 TagKey (class_6862). The tag's members are kept on the key itself
// (add/contains); whoever creates the values (e.g. Blocks) fills them.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class class_6862<T> {
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 location;
    private final Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> class_6862<T> create(class_5321<? extends class_2378<T>> registry, class_2960 location) {
        return new class_6862<>(registry, location);
    }

    public class_2960 location() {
        return location;
    }

    public void add(T value) {
        members.add(value);
    }

    public boolean contains(T value) {
        return members.contains(value);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
