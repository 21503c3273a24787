// Stand-in for Minecraft 1.21.1 ContainerHelper (class_1262).
package net.minecraft;

import java.util.List;

/**
 * Has no saveAllItems or loadAllItems, which ContainerHelper provides for writing and reading slot
 * lists as NBT.
 */
public final class class_1262 {
    private class_1262() {
    }

    public static class_1799 removeItem(List<class_1799> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
            ? items.get(slot).split(amount) : class_1799.EMPTY;
    }

    public static class_1799 method_5430(List<class_1799> items, int slot, int amount) {
        return removeItem(items, slot, amount);
    }

    public static class_1799 takeItem(List<class_1799> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, class_1799.EMPTY) : class_1799.EMPTY;
    }

    public static class_1799 method_5428(List<class_1799> items, int slot) {
        return takeItem(items, slot);
    }
}
