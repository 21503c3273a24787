// Stand-in for Minecraft 1.21.1 VoxelShape (class_265): a union of boxes in block space.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_265 {
    private final List<double[]> boxes;

    class_265(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    List<double[]> boxes() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** True when one box of the shape, placed at the given block offset, overlaps the given box (open intervals). */
    public boolean intersects(double ox, double oy, double oz,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        for (double[] b : boxes) {
            if (b[0] + ox < maxX && b[3] + ox > minX && b[1] + oy < maxY && b[4] + oy > minY
                    && b[2] + oz < maxZ && b[5] + oz > minZ) {
                return true;
            }
        }
        return false;
    }

    /** True when a single box covers the whole face of the block on that side. */
    public boolean isFaceFull(class_2350 side) {
        for (double[] b : boxes) {
            boolean coversX = b[0] <= 0 && b[3] >= 1;
            boolean coversY = b[1] <= 0 && b[4] >= 1;
            boolean coversZ = b[2] <= 0 && b[5] >= 1;
            boolean touches = switch (side) {
                case DOWN -> b[1] <= 0 && coversX && coversZ;
                case UP -> b[4] >= 1 && coversX && coversZ;
                case NORTH -> b[2] <= 0 && coversX && coversY;
                case SOUTH -> b[5] >= 1 && coversX && coversY;
                case WEST -> b[0] <= 0 && coversY && coversZ;
                case EAST -> b[3] >= 1 && coversY && coversZ;
            };
            if (touches) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes.stream().map(java.util.Arrays::toString).toList();
    }
}
