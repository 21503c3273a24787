// Stand-in for Minecraft 1.21.1 InteractionResult (class_1269).
package net.minecraft;

public enum class_1269 {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    public static final class_1269 field_5812 = SUCCESS;
}
