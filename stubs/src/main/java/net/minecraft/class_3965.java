// Stand-in for Minecraft 1.21.1 BlockHitResult (class_3965).
package net.minecraft;

public class class_3965 {
    /**
     * No getter reads location or inside, unlike Minecraft's getLocation and isInside.
     */
    private final class_243 location;
    private final class_2350 direction;
    private final class_2338 blockPos;
    private final boolean inside;

    public class_3965(class_243 location, class_2350 direction, class_2338 blockPos, boolean inside) {
        this.location = location;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public class_2350 getDirection() {
        return direction;
    }

    public class_2338 getBlockPos() {
        return blockPos;
    }
}
