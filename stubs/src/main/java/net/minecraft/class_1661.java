// Stand-in for Minecraft 1.21.1 Inventory (class_1661): a player's 36 slots and the selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public static final int SIZE = 36;

    public final class_1657 player;
    public final List<class_1799> items = new ArrayList<>();
    public int selected;

    public class_1661(class_1657 player) {
        this.player = player;
        for (int i = 0; i < SIZE; i++) {
            items.add(class_1799.EMPTY);
        }
    }

    public int getContainerSize() {
        return SIZE;
    }

    public class_1799 getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, class_1799 stack) {
        items.set(slot, stack);
    }

    public class_1799 getSelected() {
        return items.get(selected);
    }

    /**
     * Puts the stack into the inventory, first onto stacks of the same item, then into empty slots;
     * the stack is shrunk by what went in. True when anything went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        for (class_1799 existing : items) {
            if (stack.isEmpty()) {
                break;
            }
            if (!existing.isEmpty() && class_1799.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                class_1799 placed = stack.copy();
                placed.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                items.set(slot, placed);
                stack.shrink(placed.getCount());
            }
        }
        return stack.getCount() < before;
    }
}
