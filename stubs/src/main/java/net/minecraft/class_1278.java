// Stand-in for Minecraft 1.21.1 WorldlyContainer (class_1278).
package net.minecraft;

public interface class_1278 extends class_1263 {
    int[] method_5494(class_2350 side);

    default int[] getSlotsForFace(class_2350 side) {
        return method_5494(side);
    }

    boolean method_5492(int slot, class_1799 stack, class_2350 side);

    default boolean canPlaceItemThroughFace(int slot, class_1799 stack, class_2350 side) {
        return method_5492(slot, stack, side);
    }

    boolean method_5493(int slot, class_1799 stack, class_2350 side);
}
