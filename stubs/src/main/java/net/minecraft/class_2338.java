// Stand-in for Minecraft 1.21.1 BlockPos (class_2338).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 containing(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 immutable() {
        return this;
    }

    public class_2338 method_10062() {
        return immutable();
    }

    public class_2338 offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return offset(dx, dy, dz);
    }

    public class_2338 offset(class_2382 v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public class_2338 method_10081(class_2382 v) {
        return offset(v);
    }

    public class_2338 below() {
        return offset(0, -1, 0);
    }

    public class_2338 method_10074() {
        return below();
    }

    public class_2338 above() {
        return offset(0, 1, 0);
    }

    public class_2338 method_10084() {
        return above();
    }

    public class_2338 relative(class_2350 direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return relative(direction, distance);
    }

    public class_2338 relative(class_2350 direction) {
        return relative(direction, 1);
    }

    public class_2338 method_10093(class_2350 direction) {
        return relative(direction);
    }

    public class_243 getCenter() {
        return new class_243(x + 0.5, y + 0.5, z + 0.5);
    }

    public class_243 method_46558() {
        return getCenter();
    }

    /** Every position in the box spanned by the two corners, x fastest, then y, then z. */
    public static Iterable<class_2338> betweenClosed(class_2338 a, class_2338 b) {
        int minX = Math.min(a.x, b.x), minY = Math.min(a.y, b.y), minZ = Math.min(a.z, b.z);
        int maxX = Math.max(a.x, b.x), maxY = Math.max(a.y, b.y), maxZ = Math.max(a.z, b.z);
        // Minecraft's version walks the box lazily with one reused mutable position, so callers
        // copy each one with immutable(); this stub builds the whole list of separate positions up
        // front.
        List<class_2338> positions = new ArrayList<>();
        for (int z = minZ; z <= maxZ; z++)
            for (int y = minY; y <= maxY; y++)
                for (int x = minX; x <= maxX; x++)
                    positions.add(new class_2338(x, y, z));
        return positions;
    }

    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        return betweenClosed(a, b);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
