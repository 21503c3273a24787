// Stand-in for Minecraft 1.21.1 EntityDimensions (class_4048): an entity's width and height.
package net.minecraft;

public final class class_4048 {
    public final float width;
    public final float height;

    public class_4048(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static class_4048 scalable(float width, float height) {
        return new class_4048(width, height);
    }

    /** The box with its bottom centre at the position. */
    public class_238 makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public class_238 method_30757(class_243 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public class_238 makeBoundingBox(class_243 pos) {
        return method_30757(pos);
    }
}
