// Stand-in for Architectury's DeferredRegister (collects entries, registers them all on register()).
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class DeferredRegister<T> implements Iterable<RegistrySupplier<T>> {
    private final String modId;
    private final class_5321<class_2378<T>> key;
    private final List<RegistrySupplier<T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<class_2378<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    @SuppressWarnings("unchecked")
    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        RegistrySupplier<R> entry = new RegistrySupplier<>(class_2960.method_60655(modId, id), supplier);
        entries.add((RegistrySupplier<T>) entry);
        if (registered) {
            registerEntry((RegistrySupplier<T>) entry);
        }
        return entry;
    }

    /** Creates every entry, in order, and puts it into the built-in registry under modId:name (once). */
    public void register() {
        // A second call simply returns in this stub, unlike Architectury, which throws
        // IllegalStateException when a deferred register is registered twice.
        if (registered) {
            return;
        }
        registered = true;
        for (RegistrySupplier<T> entry : entries) {
            registerEntry(entry);
        }
    }

    private void registerEntry(RegistrySupplier<T> entry) {
        class_2378<T> registry = class_7923.byKey(key);
        if (registry == null) {
            throw new IllegalStateException("No built-in registry " + key.location());
        }
        registry.register(entry.getId(), entry.create());
    }

    @Override
    public Iterator<RegistrySupplier<T>> iterator() {
        return List.copyOf(entries).iterator();
    }
}
