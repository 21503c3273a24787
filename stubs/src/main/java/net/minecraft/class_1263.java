// Stand-in for Minecraft 1.21.1 Container (class_1263).
package net.minecraft;

public interface class_1263 extends class_3829 {
    int method_5439();

    default int getContainerSize() {
        return method_5439();
    }

    boolean method_5442();

    default boolean isEmpty() {
        return method_5442();
    }

    class_1799 method_5438(int slot);

    default class_1799 getItem(int slot) {
        return method_5438(slot);
    }

    class_1799 method_5434(int slot, int amount);

    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    default void setItem(int slot, class_1799 stack) {
        method_5447(slot, stack);
    }

    default int method_5444() {
        return 99;
    }

    default int getMaxStackSize() {
        return method_5444();
    }

    void method_5431();

    /**
     * In this stub this is separate from method_5431, though in Minecraft both names denote one
     * method.
     */
    void setChanged();

    boolean method_5443(class_1657 player);

    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }

    default boolean canPlaceItem(int slot, class_1799 stack) {
        return method_5437(slot, stack);
    }
}
