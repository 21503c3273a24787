// Stand-in for Minecraft 1.21.1 DataComponentHolder (class_9322).
package net.minecraft;

public interface class_9322 {
    <T> T method_57824(class_9331<? extends T> type);

    default <T> T get(class_9331<? extends T> type) {
        return method_57824(type);
    }
}
