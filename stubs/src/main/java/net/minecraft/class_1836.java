// Stand-in for Minecraft 1.21.1 TooltipFlag (class_1836).
package net.minecraft;

public interface class_1836 {
    class_1836 NORMAL = () -> false;

    boolean isAdvanced();
}
