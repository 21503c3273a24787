// Stand-in for Minecraft 1.21.1 LootContextParams (class_181).
package net.minecraft;

/**
 * Only five of LootContextParams' keys; others, such as DAMAGE_SOURCE and EXPLOSION_RADIUS, are
 * absent here.
 */
public final class class_181 {
    public static final class_169<class_1297> THIS_ENTITY = new class_169<>("this_entity");
    public static final class_169<class_243> ORIGIN = new class_169<>("origin");
    public static final class_169<class_2680> BLOCK_STATE = new class_169<>("block_state");
    public static final class_169<class_2586> BLOCK_ENTITY = new class_169<>("block_entity");
    public static final class_169<class_1799> TOOL = new class_169<>("tool");

    public static final class_169<class_2586> field_1228 = BLOCK_ENTITY;

    private class_181() {
    }
}
