// Stand-in for Architectury's RegistrySupplier (a deferred registry entry).
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.class_2960;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final class_2960 id;
    private final Supplier<? extends T> factory;
    private T value;

    RegistrySupplier(class_2960 id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public class_2960 getId() {
        return id;
    }

    /** The registered value; throws before its DeferredRegister has been registered. */
    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return value;
    }

    T create() {
        value = factory.get();
        return value;
    }
}
