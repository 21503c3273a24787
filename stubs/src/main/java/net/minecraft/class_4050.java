// Stand-in for Minecraft 1.21.1 Pose (class_4050).
package net.minecraft;

public enum class_4050 {
    STANDING;

    public static final class_4050 field_18076 = STANDING;
}
