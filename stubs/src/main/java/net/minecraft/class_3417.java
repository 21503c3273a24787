// Stand-in for Minecraft 1.21.1 SoundEvents (class_3417).
package net.minecraft;

public final class class_3417 {
    public static final class_3414 WOOD_HIT = new class_3414(class_2960.withDefaultNamespace("block.wood.hit"));

    private class_3417() {
    }
}
