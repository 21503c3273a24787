// Stand-in for Minecraft 1.21.1 HorizontalDirectionalBlock (class_2383).
package net.minecraft;

public abstract class class_2383 extends class_2248 {
    public static final class_2753 FACING = class_2753.create("facing", class_2350.NORTH, class_2350.EAST, class_2350.SOUTH, class_2350.WEST);
    public static final class_2753 field_11177 = FACING;

    protected class_2383(class_4970.class_2251 properties) {
        super(properties);
    }
}
