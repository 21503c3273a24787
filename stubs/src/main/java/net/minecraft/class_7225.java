// Stand-in for Minecraft 1.21.1 HolderLookup (class_7225) and HolderLookup.Provider (class_7874).
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
