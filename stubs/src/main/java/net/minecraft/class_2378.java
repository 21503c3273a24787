// Stand-in for Minecraft 1.21.1 Registry (class_2378): ids <-> values, optionally defaulted
// (unknown ids and values answer the entry under the default id, e.g. minecraft:air).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> byValue = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * Minecraft refuses writes once its registries are frozen; this stub has no freezing and
     * accepts a register at any time, and a repeated id replaces the old entry.
     */
    public <V extends T> V register(class_2960 id, V value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
        return value;
    }

    public class_2960 getKey(T value) {
        class_2960 id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public class_2960 method_10221(T value) {
        return getKey(value);
    }

    public T get(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public T method_10223(class_2960 id) {
        return get(id);
    }

    public Optional<T> getOptional(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    public boolean containsKey(class_2960 id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
