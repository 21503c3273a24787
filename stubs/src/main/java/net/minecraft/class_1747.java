// Stand-in for Minecraft 1.21.1 BlockItem (class_1747).
package net.minecraft;

import java.util.List;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public class_2248 getBlock() {
        return block;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        super.method_7851(stack, context, tooltip, flag);
        block.appendHoverText(stack, context, tooltip, flag);
    }

    /** Stores the tag, with the block-entity type's id under "id", as the stack's BLOCK_ENTITY_DATA (an empty tag removes it). */
    public static void setBlockEntityData(class_1799 stack, class_2591<?> type, class_2487 tag) {
        class_2487 data = tag.copy();
        data.remove("id");
        if (data.isEmpty()) {
            stack.remove(class_9334.BLOCK_ENTITY_DATA);
            return;
        }
        class_2960 id = class_7923.BLOCK_ENTITY_TYPE.getKey(type);
        if (id != null) data.method_10582("id", id.toString());
        stack.set(class_9334.BLOCK_ENTITY_DATA, class_9279.of(data));
    }

    public static void method_57338(class_1799 stack, class_2591<?> type, class_2487 tag) {
        setBlockEntityData(stack, type, tag);
    }

    /**
     * After placing: loads the stack's BLOCK_ENTITY_DATA into the new block entity at pos when the
     * stored "id" names its type. Returns whether anything was loaded.
     */
    public static boolean updateCustomBlockEntityTag(class_1937 level, class_1657 player, class_2338 pos, class_1799 stack) {
        class_9279 data = stack.get(class_9334.BLOCK_ENTITY_DATA);
        class_2586 blockEntity = data == null ? null : level.getBlockEntity(pos);
        if (blockEntity == null) return false;
        class_2487 tag = data.copyTag();
        class_2960 typeId = class_7923.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
        if (typeId == null || !typeId.toString().equals(tag.method_10558("id"))) return false;
        blockEntity.loadWithComponents(tag, level.registryAccess());
        blockEntity.setChanged();
        return true;
    }
}
