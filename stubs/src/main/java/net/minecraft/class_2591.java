// Stand-in for Minecraft 1.21.1 BlockEntityType (class_2591) and its BlockEntitySupplier (class_5559).
package net.minecraft;

import java.util.Set;

public class class_2591<T extends class_2586> {
    public static final class_2591<class_2595> CHEST = register("chest",
            new class_2591<>(class_2595::new, Set.of(class_2246.CHEST), null));
    public static final class_2591<class_3866> FURNACE = register("furnace",
            new class_2591<>((pos, state) -> new class_3866(class_2591.FURNACE, pos, state), Set.of(class_2246.FURNACE), null));
    public static final class_2591<class_3866> SMOKER = register("smoker",
            new class_2591<>((pos, state) -> new class_3866(class_2591.SMOKER, pos, state), Set.of(class_2246.SMOKER), null));
    public static final class_2591<class_3866> BLAST_FURNACE = register("blast_furnace",
            new class_2591<>((pos, state) -> new class_3866(class_2591.BLAST_FURNACE, pos, state), Set.of(class_2246.BLAST_FURNACE), null));

    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    private final class_5559<? extends T> factory;
    private final Set<class_2248> validBlocks;

    /**
     * The data type argument is ignored here; Minecraft's BlockEntityType keeps it for data
     * fixing.
     */
    public class_2591(class_5559<? extends T> factory, Set<class_2248> validBlocks, Object dataType) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    private static <T extends class_2586> class_2591<T> register(String name, class_2591<T> type) {
        class_7923.BLOCK_ENTITY_TYPE.register(class_2960.method_60655("minecraft", name), type);
        return type;
    }

    public T method_11032(class_2338 pos, class_2680 state) {
        return factory.create(pos, state);
    }

    public T create(class_2338 pos, class_2680 state) {
        return method_11032(pos, state);
    }

    public boolean method_20526(class_2680 state) {
        return validBlocks.contains(state.getBlock());
    }

    public boolean isValid(class_2680 state) {
        return method_20526(state);
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + class_7923.BLOCK_ENTITY_TYPE.getKey(this) + "}";
    }
}
