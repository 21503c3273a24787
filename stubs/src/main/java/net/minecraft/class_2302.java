// Stand-in for Minecraft 1.21.1 CropBlock (class_2302).
package net.minecraft;

public class class_2302 extends class_2261 implements class_2256 {
    public static final class_2758 AGE = class_2758.create("age", 0, 7);

    public class_2302(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.any().method_11657(getAgeProperty(), 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(getAgeProperty());
    }

    @Override
    protected boolean mayPlaceOn(class_2680 ground, class_1922 level, class_2338 pos) {
        return ground.is(class_2246.FARMLAND);
    }

    protected class_2758 getAgeProperty() {
        return AGE;
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(class_2680 state) {
        return state.method_11654(getAgeProperty());
    }

    public class_2680 method_9828(int age) {
        return defaultBlockState().method_11657(getAgeProperty(), age);
    }

    public class_2680 getStateForAge(int age) {
        return method_9828(age);
    }

    public final boolean method_9825(class_2680 state) {
        return getAge(state) >= getMaxAge();
    }

    public final boolean isMaxAge(class_2680 state) {
        return method_9825(state);
    }

    @Override
    protected boolean method_9542(class_2680 state) {
        return !isMaxAge(state);
    }

    /** Grows one age now and then; faster on moist farmland. */
    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int age = getAge(state);
        if (age >= getMaxAge()) {
            return;
        }
        class_2680 below = level.method_8320(pos.method_10074());
        // Minecraft also needs light level 9 or more and counts the eight neighbouring farmland
        // blocks too; here only the block below counts, giving 4 when moist and 2 otherwise, so
        // each tick grows with odds of 1 in 7 (25 / 4 = 6, plus 1) or 1 in 13.
        float speed = below.is(class_2246.FARMLAND) && below.method_11654(class_2344.MOISTURE) > 0 ? 4.0F : 2.0F;
        if (random.method_43048((int) (25.0F / speed) + 1) == 0) {
            level.method_8652(pos, method_9828(age + 1), 2);
        }
    }

    @Override
    public boolean method_9651(class_4538 level, class_2338 pos, class_2680 state) {
        return !isMaxAge(state);
    }

    @Override
    public boolean method_9650(class_1937 level, class_5819 random, class_2338 pos, class_2680 state) {
        return true;
    }

    /** Bone meal adds 2 to 5 ages, up to the last one. */
    @Override
    public void method_9652(class_3218 level, class_5819 random, class_2338 pos, class_2680 state) {
        int age = Math.min(getAge(state) + 2 + random.method_43048(4), getMaxAge());
        level.method_8652(pos, method_9828(age), 2);
    }
}
