// Stand-in for Minecraft 1.21.1 RandomSource (class_5819).
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    static class_5819 create() {
        return create(new Random().nextLong());
    }

    static class_5819 create(long seed) {
        Random random = new Random(seed);
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double method_43058() {
                return random.nextDouble();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }
        };
    }

    int method_43048(int bound);

    default int nextInt(int bound) {
        return method_43048(bound);
    }

    double method_43058();

    default double nextDouble() {
        return method_43058();
    }

    boolean nextBoolean();
}
