// Stand-in for Minecraft 1.21.1 LevelAccessor (class_1936), with the LevelWriter members the project calls.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_4538 {
    MinecraftServer method_8503();

    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    boolean method_8649(class_1297 entity);

    /**
     * Only this two-argument form; LevelWriter's overload taking the breaking entity and a
     * recursion limit, and removeBlock, are absent.
     */
    boolean method_22352(class_2338 pos, boolean drop);

    default MinecraftServer getServer() {
        return method_8503();
    }

    default boolean setBlock(class_2338 pos, class_2680 state, int flags) {
        return method_8652(pos, state, flags);
    }

    default boolean addFreshEntity(class_1297 entity) {
        return method_8649(entity);
    }

    default boolean destroyBlock(class_2338 pos, boolean drop) {
        return method_22352(pos, drop);
    }
}
