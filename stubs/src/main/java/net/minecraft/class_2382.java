// Stand-in for Minecraft 1.21.1 Vec3i (class_2382).
package net.minecraft;

public class class_2382 {
    protected final int x;
    protected final int y;
    protected final int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int method_10263() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int method_10264() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public int method_10260() {
        return z;
    }

    public int distManhattan(class_2382 other) {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
    }

    public int method_19455(class_2382 other) {
        return distManhattan(other);
    }

    public double distSqr(class_2382 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_10262(class_2382 other) {
        return distSqr(other);
    }

    public boolean closerToCenterThan(class_2374 position, double distance) {
        double dx = x + 0.5 - position.x(), dy = y + 0.5 - position.y(), dz = z + 0.5 - position.z();
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    public boolean method_19769(class_2374 position, double distance) {
        return closerToCenterThan(position, distance);
    }

    public boolean closerThan(class_2382 other, double distance) {
        return distSqr(other) < distance * distance;
    }

    public boolean method_19771(class_2382 other, double distance) {
        return closerThan(other, distance);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /**
     * Prints [x, y, z]; Minecraft's Vec3i prints the class name with named fields, such as
     * Vec3i{x=1, y=2, z=3}.
     */
    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
