// Stand-in for Minecraft 1.21.1 Registries (class_7924): the keys naming the registries.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_2248>> BLOCK = class_5321.createRegistryKey(class_2960.withDefaultNamespace("block"));
    public static final class_5321<class_2378<class_1792>> ITEM = class_5321.createRegistryKey(class_2960.withDefaultNamespace("item"));
    public static final class_5321<class_2378<class_2591<?>>> BLOCK_ENTITY_TYPE =
        class_5321.createRegistryKey(class_2960.withDefaultNamespace("block_entity_type"));

    public static final class_5321<class_2378<class_2248>> field_41254 = BLOCK;
    public static final class_5321<class_2378<class_1792>> field_41197 = ITEM;
    public static final class_5321<class_2378<class_2591<?>>> field_41255 = BLOCK_ENTITY_TYPE;

    private class_7924() {
    }
}
