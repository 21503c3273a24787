// Stand-in for NeoForge's IBlockCapabilityProvider (gives a capability for a block in the world).
package net.neoforged.neoforge.capabilities;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

@FunctionalInterface
public interface IBlockCapabilityProvider<T, C> {
    T getCapability(class_1937 level, class_2338 pos, class_2680 state, class_2586 blockEntity, C context);
}
