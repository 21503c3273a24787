// Stand-in for Minecraft 1.21.1 BeetrootBlock (class_2190).
package net.minecraft;

/**
 * With no randomTick override, these beetroots lack Minecraft's skip of one growth tick in three.
 */
public class class_2190 extends class_2302 {
    public static final class_2758 AGE = class_2758.create("age", 0, 3);

    public class_2190(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected class_2758 getAgeProperty() {
        return AGE;
    }

    @Override
    public int getMaxAge() {
        return 3;
    }
}
