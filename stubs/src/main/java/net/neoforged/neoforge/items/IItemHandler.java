// Stand-in for NeoForge's IItemHandler (the item capability: slots of item stacks).
package net.neoforged.neoforge.items;

import net.minecraft.class_1799;

public interface IItemHandler {
    int getSlots();

    class_1799 getStackInSlot(int slot);

    /** Returns what was not (or, when simulating, would not be) inserted. */
    class_1799 insertItem(int slot, class_1799 stack, boolean simulate);

    int getSlotLimit(int slot);
}
