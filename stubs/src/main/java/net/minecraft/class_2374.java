// Stand-in for Minecraft 1.21.1 Position (class_2374).
package net.minecraft;

public interface class_2374 {
    double x();

    double y();

    double z();
}
