// Stand-in for Fabric Transfer API ItemVariant (an item with its components, without a count).
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class ItemVariant {
    private final class_1799 stack;

    private ItemVariant(class_1799 stack) {
        this.stack = stack;
    }

    /**
     * Fabric gives its blank variant for an empty stack; this stub has no such case.
     */
    public static ItemVariant of(class_1799 stack) {
        class_1799 copy = stack.method_7972();
        copy.method_7939(1);
        return new ItemVariant(copy);
    }

    public class_1792 getItem() {
        return stack.method_7909();
    }

    public boolean matches(class_1799 other) {
        return class_1799.method_31577(stack, other);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemVariant variant && matches(variant.stack);
    }

    @Override
    public int hashCode() {
        return getItem().hashCode();
    }

    @Override
    public String toString() {
        return "ItemVariant[" + stack + "]";
    }
}
