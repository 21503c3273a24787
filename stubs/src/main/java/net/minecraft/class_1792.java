// Stand-in for Minecraft 1.21.1 Item (class_1792) and Item.Properties (class_1793).
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1792 implements class_1935 {
    static final Map<class_2248, class_1792> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;

    public class_1792(class_1793 properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** The block's item: the registered one, or a BlockItem made (and registered under the block's id) on first use. */
    public static class_1792 byBlock(class_2248 block) {
        class_1802.bootstrap(); // the vanilla items first, so AIR and the ores keep their own items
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

    public void appendHoverText(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        method_7851(stack, context, tooltip, flag);
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 flag) {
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

    /** Item.TooltipContext. */
    public interface class_9635 {
        class_9635 EMPTY = new class_9635() {
        };
    }

    public static class class_1793 {
        int maxStackSize = 64;

        public class_1793 stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
