// Stand-in for Minecraft 1.21.1 BuiltInRegistries (class_7923).
package net.minecraft;

import java.util.Map;

public final class class_7923 {
    public static final class_2378<class_2248> BLOCK = new class_2378<>(class_7924.BLOCK, class_2960.withDefaultNamespace("air"));
    public static final class_2378<class_2248> field_41175 = BLOCK;
    public static final class_2378<class_1792> ITEM = new class_2378<>(class_7924.ITEM, class_2960.withDefaultNamespace("air"));
    public static final class_2378<class_2591<?>> BLOCK_ENTITY_TYPE = new class_2378<>(class_7924.BLOCK_ENTITY_TYPE, null);

    /**
     * Only three registries can be found here, where Minecraft has many more built-in ones; any
     * other key gives null.
     */
    private static final Map<class_5321<?>, class_2378<?>> BY_KEY = Map.of(
        class_7924.BLOCK, BLOCK, class_7924.ITEM, ITEM, class_7924.BLOCK_ENTITY_TYPE, BLOCK_ENTITY_TYPE);

    private class_7923() {
    }

    /** The built-in registry a registry key names (null if there is none). */
    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> byKey(class_5321<? extends class_2378<T>> key) {
        return (class_2378<T>) BY_KEY.get(key);
    }
}
