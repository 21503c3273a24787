// Stand-in for Minecraft 1.21.1 ResourceKey (class_5321).
package net.minecraft;

public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.withDefaultNamespace("root");

    private final class_2960 registryName;
    private final class_2960 location;

    private class_5321(class_2960 registryName, class_2960 location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> class_5321<T> create(class_5321<? extends class_2378<T>> registry, class_2960 location) {
        // Each call builds a new key that is compared by equals, while Minecraft interns keys so
        // that equal keys are the same object.
        return new class_5321<>(registry.location, location);
    }

    public static <T> class_5321<class_2378<T>> createRegistryKey(class_2960 location) {
        return new class_5321<>(ROOT, location);
    }

    public class_2960 location() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> key && key.registryName.equals(registryName) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
