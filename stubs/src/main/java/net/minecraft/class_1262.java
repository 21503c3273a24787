// Stand-in for Minecraft 1.21.1 ContainerHelper (class_1262).
package net.minecraft;

import java.util.List;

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

    /** Writes the non-empty stacks to an "Items" list, each with its "Slot". */
    public static class_2487 saveAllItems(class_2487 tag, List<class_1799> items, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int slot = 0; slot < items.size(); slot++) {
            class_1799 stack = items.get(slot);
            if (stack.isEmpty()) continue;
            class_2487 entry = (class_2487) stack.saveOptional(registries);
            entry.putByte("Slot", (byte) slot);
            list.add(entry);
        }
        tag.put("Items", list);
        return tag;
    }

    public static void loadAllItems(class_2487 tag, List<class_1799> items, class_7225.class_7874 registries) {
        for (class_2520 element : tag.getList("Items", class_2520.TAG_COMPOUND)) {
            class_2487 entry = (class_2487) element;
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, class_1799.parseOptional(registries, entry));
        }
    }
}
