// Stand-in for Minecraft 1.21.1 FarmBlock (class_2344): farmland with MOISTURE 0..7.
package net.minecraft;

public class class_2344 extends class_2248 {
    public static final class_2758 MOISTURE = class_2758.create("moisture", 0, 7);
    public static final class_2758 field_11009 = MOISTURE;

    public class_2344(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.any().method_11657(MOISTURE, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(MOISTURE);
    }

    // Declared here so the farmland mixin has its target method in this class.
    @Override
    public void randomTick(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        method_9514(state, level, pos, random);
    }

    /** Wet near water; otherwise dries by one step, and dry farmland with nothing growing on it turns to dirt. */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int moisture = state.method_11654(MOISTURE);
        if (isNearWater(level, pos)) {
            if (moisture < 7) {
                level.method_8652(pos, state.method_11657(MOISTURE, 7), 2);
            }
        } else if (moisture > 0) {
            level.method_8652(pos, state.method_11657(MOISTURE, moisture - 1), 2);
        } else if (!(level.method_8320(pos.method_10084()).getBlock() instanceof class_2302)) {
            level.method_8652(pos, class_2246.DIRT.defaultBlockState(), 3);
        }
    }

    private static boolean isNearWater(class_1937 level, class_2338 pos) {
        for (class_2338 at : class_2338.method_10097(pos.method_10069(-4, 0, -4), pos.method_10069(4, 1, 4))) {
            if (level.method_8320(at).is(class_2246.WATER)) {
                return true;
            }
        }
        return false;
    }
}
