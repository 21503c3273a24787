// Stand-in for NeoForge's BlockCapability (a capability of blocks, holding its registered providers).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public final class BlockCapability<T, C> {
    private final class_2960 name;
    private final Class<T> typeClass;
    private final Map<class_2248, List<IBlockCapabilityProvider<T, C>>> blockProviders = new HashMap<>();
    private final Map<class_2591<?>, List<ICapabilityProvider<class_2586, C, T>>> blockEntityProviders = new HashMap<>();

    private BlockCapability(class_2960 name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    /**
     * Here contextClass is dropped and each call builds a new capability; NeoForge keeps one
     * capability for each name, type and context.
     */
    public static <T, C> BlockCapability<T, C> create(class_2960 name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass);
    }

    /** A capability whose context is the side it is asked from (may be null). */
    public static <T> BlockCapability<T, class_2350> createSided(class_2960 name, Class<T> typeClass) {
        return create(name, typeClass, class_2350.class);
    }

    public class_2960 name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    /** What Level.getCapability asks: block providers first, then those of the block entity's type. */
    public T getCapability(class_1937 level, class_2338 pos, class_2680 state, class_2586 blockEntity, C context) {
        if (state == null) {
            state = level.method_8320(pos);
        }
        if (blockEntity == null) {
            blockEntity = level.method_8321(pos);
        }
        for (IBlockCapabilityProvider<T, C> provider : blockProviders.getOrDefault(state.method_26204(), List.of())) {
            T capability = provider.getCapability(level, pos, state, blockEntity, context);
            if (capability != null) {
                return capability;
            }
        }
        if (blockEntity != null) {
            for (ICapabilityProvider<class_2586, C, T> provider : blockEntityProviders.getOrDefault(blockEntity.getType(), List.of())) {
                T capability = provider.getCapability(blockEntity, context);
                if (capability != null) {
                    return capability;
                }
            }
        }
        return null;
    }

    void registerBlock(IBlockCapabilityProvider<T, C> provider, class_2248 block) {
        blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @SuppressWarnings("unchecked")
    <BE extends class_2586> void registerBlockEntity(class_2591<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        blockEntityProviders.computeIfAbsent(type, t -> new ArrayList<>())
                .add((blockEntity, context) -> ((ICapabilityProvider<BE, C, T>) provider).getCapability((BE) blockEntity, context));
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
