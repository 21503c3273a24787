// Stand-in for Minecraft 1.21.1 RegistryAccess (class_5455) and RegistryAccess.Frozen (class_6890).
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** The one registry access of this stand-in: the built-in registries are global. */
    class_6890 EMPTY = new class_6890() {
    };

    interface class_6890 extends class_5455 {
    }
}
