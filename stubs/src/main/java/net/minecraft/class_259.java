// Stand-in for Minecraft 1.21.1 Shapes (class_259).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 BLOCK = new class_265(List.<double[]>of(new double[] {0, 0, 0, 1, 1, 1}));

    private class_259() {
    }

    public static class_265 method_1073() {
        return EMPTY;
    }

    public static class_265 method_1077() {
        return BLOCK;
    }

    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        // Only exactly equal bounds give the empty shape here; Minecraft also treats spans under
        // 1.0E-7 as empty.
        if (x1 == x2 || y1 == y2 || z1 == z2) {
            return EMPTY;
        }
        return new class_265(List.<double[]>of(new double[] {x1, y1, z1, x2, y2, z2}));
    }

    public static class_265 method_1084(class_265 a, class_265 b) {
        List<double[]> boxes = new ArrayList<>(a.boxes());
        boxes.addAll(b.boxes());
        return new class_265(boxes);
    }
}
