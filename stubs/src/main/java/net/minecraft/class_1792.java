// Stand-in for Minecraft 1.21.1 Item (class_1792) and Item.Properties (class_1793).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    static final Map<class_2248, class_1792> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;

    public class_1792(class_1793 properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** The block's item: the registered one, or a BlockItem made (and registered under the block's id) on first use. */
    public static class_1792 byBlock(class_2248 block) {
        class_1792 air = class_1802.AIR; // loads the vanilla items first, so AIR and the ores get their proper items
        class_1792 item = BY_BLOCK.get(block);
        if (item == null) {
            item = new class_1747(block, new class_1793());
            class_2960 id = class_7923.BLOCK.getKey(block);
            if (!class_7923.ITEM.containsKey(id)) class_7923.ITEM.register(id, item);
        }
        return item;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.ITEM.getKey(this);
        return id != null ? id.toString() : super.toString();
    }

    public static class class_1793 {
        int maxStackSize = 64;

        public class_1793 stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
