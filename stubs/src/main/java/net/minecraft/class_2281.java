// Stand-in for Minecraft 1.21.1 ChestBlock (class_2281): a single chest.
package net.minecraft;

/**
 * No facing, type or waterlogged states, unlike Minecraft's chest.
 */
public class class_2281 extends class_2237 {
    public class_2281(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2595(pos, state);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        class_1264.dropContentsOnRemove(state, level, pos, newState);
        super.method_9536(state, level, pos, newState, movedByPiston);
    }
}
