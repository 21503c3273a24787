// Stand-in for Fabric API Lookup BlockApiLookup (finds an API instance for a block in the world).
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public final class BlockApiLookup<A, C> {
    private static final Map<class_2960, BlockApiLookup<?, ?>> LOOKUPS = new HashMap<>();

    private final class_2960 id;
    private final Map<class_2248, List<BlockApiProvider<A, C>>> blockProviders = new HashMap<>();
    private final Map<class_2591<?>, List<BiFunction<class_2586, C, A>>> blockEntityProviders = new HashMap<>();
    private final List<BlockApiProvider<A, C>> fallbackProviders = new ArrayList<>();

    private BlockApiLookup(class_2960 id) {
        this.id = id;
    }

    /** Returns the lookup with this id, creating it the first time. */
    @SuppressWarnings("unchecked")
    public static <A, C> BlockApiLookup<A, C> get(class_2960 lookupId, Class<A> apiClass, Class<C> contextClass) {
        // In this stub apiClass and contextClass are ignored, unlike Fabric, which throws when an
        // existing lookup id is requested with different classes.
        return (BlockApiLookup<A, C>) LOOKUPS.computeIfAbsent(lookupId, BlockApiLookup::new);
    }

    public class_2960 getId() {
        return id;
    }

    public A find(class_1937 world, class_2338 pos, C context) {
        return find(world, pos, null, null, context);
    }

    public A find(class_1937 world, class_2338 pos, class_2680 state, class_2586 blockEntity, C context) {
        if (state == null) {
            state = world.method_8320(pos);
        }
        if (blockEntity == null) {
            blockEntity = world.method_8321(pos);
        }
        for (BlockApiProvider<A, C> provider : blockProviders.getOrDefault(state.method_26204(), List.of())) {
            A api = provider.find(world, pos, state, blockEntity, context);
            if (api != null) {
                return api;
            }
        }
        if (blockEntity != null) {
            for (BiFunction<class_2586, C, A> provider : blockEntityProviders.getOrDefault(blockEntity.getType(), List.of())) {
                A api = provider.apply(blockEntity, context);
                if (api != null) {
                    return api;
                }
            }
        }
        for (BlockApiProvider<A, C> provider : fallbackProviders) {
            A api = provider.find(world, pos, state, blockEntity, context);
            if (api != null) {
                return api;
            }
        }
        return null;
    }

    public void registerForBlocks(BlockApiProvider<A, C> provider, class_2248... blocks) {
        for (class_2248 block : blocks) {
            // This stub keeps and tries every provider given for a block in order, unlike Fabric,
            // which keeps only the first and logs a warning for later ones.
            blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends class_2586> void registerForBlockEntity(BiFunction<? super T, C, A> provider, class_2591<T> blockEntityType) {
        blockEntityProviders.computeIfAbsent(blockEntityType, t -> new ArrayList<>())
                .add((blockEntity, context) -> provider.apply((T) blockEntity, context));
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        A find(class_1937 world, class_2338 pos, class_2680 state, class_2586 blockEntity, C context);
    }
}
