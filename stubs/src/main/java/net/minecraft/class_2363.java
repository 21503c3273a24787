// Stand-in for Minecraft 1.21.1 AbstractFurnaceBlock (class_2363).
package net.minecraft;

/**
 * This stub declares no use handler; Minecraft's AbstractFurnaceBlock opens the furnace menu when
 * used.
 */
public abstract class class_2363 extends class_2237 {
    public static final class_2753 FACING = class_2383.FACING;
    public static final class_2746 LIT = class_2746.create("lit");
    public static final class_2746 field_11105 = LIT;

    protected class_2363(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.any().method_11657(FACING, class_2350.NORTH).method_11657(LIT, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, LIT);
    }

    /** The front faces the player who places it. */
    @Override
    public class_2680 method_9605(class_1750 context) {
        return defaultBlockState().method_11657(FACING, context.getHorizontalDirection().method_10153());
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        class_1264.dropContentsOnRemove(state, level, pos, newState);
        super.method_9536(state, level, pos, newState, movedByPiston);
    }
}
