// Stand-in for Minecraft 1.21.1 Containers (class_1264): spills a container's items.
package net.minecraft;

public final class class_1264 {
    private class_1264() {
    }

    public static void dropContents(class_1937 level, class_2338 pos, class_1263 container) {
        for (int slot = 0; slot < container.method_5439(); slot++) {
            class_1799 stack = container.method_5438(slot);
            if (!stack.method_7960()) {
                class_2248.method_9577(level, pos, stack.method_7972());
            }
        }
        container.method_5448();
    }

    /** Spills the block entity's items when the block at pos is being replaced by another block. */
    public static void dropContentsOnRemove(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState) {
        if (!state.is(newState.getBlock()) && level.method_8321(pos) instanceof class_1263 container) {
            dropContents(level, pos, container);
        }
    }
}
