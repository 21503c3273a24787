// Stand-in for Minecraft 1.21.1 BaseContainerBlockEntity (class_2624): a block entity holding a fixed list of slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_2624 extends class_2586 implements class_1263 {
    protected final List<class_1799> items;

    protected class_2624(class_2591<?> type, class_2338 pos, class_2680 state, int size) {
        super(type, pos, state);
        items = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037));
    }

    public int method_5439() {
        return items.size();
    }

    public boolean method_5442() {
        return items.stream().allMatch(class_1799::method_7960);
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : class_1799.field_8037;
    }

    public class_1799 method_5434(int slot, int amount) {
        class_1799 removed = class_1262.method_5430(items, slot, amount);
        if (!removed.method_7960()) {
            setChanged();
        }
        return removed;
    }

    public class_1799 method_5441(int slot) {
        return class_1262.method_5428(items, slot);
    }

    public void method_5447(int slot, class_1799 stack) {
        items.set(slot, stack);
        if (stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        setChanged();
    }

    public boolean method_5443(class_1657 player) {
        // Checks only distance to the block centre; Minecraft also requires the block entity to
        // still be at its position and uses the player's interaction range.
        class_2338 pos = method_11016();
        return player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64.0;
    }

    public void method_5448() {
        Collections.fill(items, class_1799.field_8037);
        setChanged();
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        Collections.fill(items, class_1799.field_8037);
        class_2499 list = tag.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10550("Slot");
            if (slot >= 0 && slot < items.size()) {
                items.set(slot, class_1799.method_57359(registries, entry.method_10562("Item")));
            }
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // Writes an int Slot with the stack nested under Item; Minecraft writes a byte Slot and
        // the stack's fields in the same entry.
        class_2499 list = new class_2499();
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).method_7960()) {
                class_2487 entry = new class_2487();
                entry.method_10569("Slot", slot);
                entry.method_10566("Item", items.get(slot).method_57375(registries));
                list.add(entry);
            }
        }
        tag.method_10566("Items", list);
    }
}
