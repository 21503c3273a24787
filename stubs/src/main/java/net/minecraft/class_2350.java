// Stand-in for Minecraft 1.21.1 Direction (class_2350).
package net.minecraft;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public enum class_2350 implements class_3542 {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    public static final class_2350 field_11033 = DOWN;
    public static final class_2350 field_11036 = UP;
    public static final class_2350 field_11043 = NORTH;
    public static final class_2350 field_11035 = SOUTH;
    public static final class_2350 field_11039 = WEST;
    public static final class_2350 field_11034 = EAST;

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    class_2350(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public class_2350 getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public class_2350 method_10153() {
        return getOpposite();
    }

    public int getStepX() {
        return stepX;
    }

    public int method_10148() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public int method_10165() {
        return stepZ;
    }

    /** The horizontal direction a rotation (degrees, 0 = south, 90 = west) faces. */
    public static class_2350 fromYRot(double yRot) {
        int index = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new class_2350[] {SOUTH, WEST, NORTH, EAST}[index];
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String method_15434() {
        return getName();
    }

    public enum class_2353 implements Iterable<class_2350>, Predicate<class_2350> {
        /**
         * Minecraft's plane enum also has VERTICAL (up and down); this stub has only the
         * horizontal plane.
         */
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        public static final class_2353 field_11062 = HORIZONTAL;

        private final List<class_2350> faces;

        class_2353(class_2350... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<class_2350> iterator() {
            return faces.iterator();
        }

        @Override
        public boolean test(class_2350 direction) {
            return faces.contains(direction);
        }
    }
}
