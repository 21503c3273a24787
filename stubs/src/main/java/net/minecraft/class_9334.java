// Stand-in for Minecraft 1.21.1 DataComponents (class_9334).
package net.minecraft;

public final class class_9334 {
    /**
     * Unregistered here; Minecraft registers its components.
     */
    public static final class_9331<class_9279> BLOCK_ENTITY_DATA = new class_9331<>("minecraft:block_entity_data");
    public static final class_9331<class_9279> field_49611 = BLOCK_ENTITY_DATA;

    private class_9334() {
    }
}
