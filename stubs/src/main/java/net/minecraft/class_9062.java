// Stand-in for Minecraft 1.21.1 ItemInteractionResult (class_9062).
package net.minecraft;

public enum class_9062 {
    SUCCESS,
    /**
     * No CONSUME_PARTIAL constant, which Minecraft's ItemInteractionResult has.
     */
    CONSUME,
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    SKIP_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    public static final class_9062 field_47728 = SUCCESS;
    public static final class_9062 field_47731 = PASS_TO_DEFAULT_BLOCK_INTERACTION;

    public class_1269 result() {
        return switch (this) {
            case SUCCESS -> class_1269.SUCCESS;
            case CONSUME -> class_1269.CONSUME;
            case FAIL -> class_1269.FAIL;
            default -> class_1269.PASS;
        };
    }
}
