// Stand-in for NeoForge's RegisterCapabilitiesEvent (posted on the mod bus to register capability providers).
package net.neoforged.neoforge.capabilities;

import net.minecraft.class_2248;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public RegisterCapabilitiesEvent() {
    }

    /**
     * Zero blocks do nothing here; NeoForge throws IllegalArgumentException when no block is
     * given.
     */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, class_2248... blocks) {
        for (class_2248 block : blocks) {
            capability.registerBlock(provider, block);
        }
    }

    public <T, C, BE extends class_2586> void registerBlockEntity(
            BlockCapability<T, C> capability, class_2591<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        capability.registerBlockEntity(blockEntityType, provider);
    }
}
