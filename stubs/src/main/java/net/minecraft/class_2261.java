// Stand-in for Minecraft 1.21.1 BushBlock (class_2261): a plant that needs suitable ground below.
package net.minecraft;

public abstract class class_2261 extends class_2248 {
    protected class_2261(class_4970.class_2251 properties) {
        super(properties);
    }

    protected boolean mayPlaceOn(class_2680 ground, class_1922 level, class_2338 pos) {
        // Minecraft tests the dirt tag plus farmland; this stub accepts just these three blocks.
        return ground.is(class_2246.DIRT) || ground.is(class_2246.GRASS_BLOCK) || ground.is(class_2246.FARMLAND);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        class_2338 below = pos.method_10074();
        return mayPlaceOn(level.method_8320(below), level, below);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return canSurvive(state, level, pos) ? state : class_2246.AIR.defaultBlockState();
    }
}
