// Stand-in for Minecraft 1.21.1 BlockGetter (class_1922).
package net.minecraft;

/**
 * No getFluidState, which the real BlockGetter declares.
 */
public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    class_2586 method_8321(class_2338 pos);

    default class_2680 getBlockState(class_2338 pos) {
        return method_8320(pos);
    }

    default class_2586 getBlockEntity(class_2338 pos) {
        return method_8321(pos);
    }
}
