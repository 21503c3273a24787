// Stand-in for Minecraft 1.21.1 Vec3 (class_243).
package net.minecraft;

public class class_243 implements class_2374 {
    public static final class_243 ZERO = new class_243(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 add(double dx, double dy, double dz) {
        return new class_243(x + dx, y + dy, z + dz);
    }

    public class_243 subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    public class_243 method_1023(double dx, double dy, double dz) {
        return subtract(dx, dy, dz);
    }

    @Override
    public double x() {
        return x;
    }

    @Override
    public double y() {
        return y;
    }

    @Override
    public double z() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        // The == test treats 0.0 and -0.0 as equal and a NaN as unequal even to itself;
        // Minecraft's Double.compare does the reverse in both cases.
        return o instanceof class_243 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
