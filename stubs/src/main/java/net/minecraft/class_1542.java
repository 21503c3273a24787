// Stand-in for Minecraft 1.21.1 ItemEntity (class_1542): an item stack lying in the level.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 item = class_1799.EMPTY;

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack) {
        super(class_1299.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public class_1799 method_6983() {
        return item;
    }

    public class_1799 getItem() {
        return method_6983();
    }

    public void method_6979(class_1799 stack) {
        item = stack;
    }

    public void setItem(class_1799 stack) {
        method_6979(stack);
    }

    /** An item entity whose stack has run out is gone. */
    @Override
    public void method_5773() {
        if (item.isEmpty()) {
            discard();
        }
    }
}
