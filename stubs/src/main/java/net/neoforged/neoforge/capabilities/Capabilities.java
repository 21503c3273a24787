// Stand-in for NeoForge's Capabilities (the built-in block capabilities).
package net.neoforged.neoforge.capabilities;

import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Only two block capabilities are here; NeoForge also declares entity, item and fluid
 * capabilities.
 */
public final class Capabilities {
    private Capabilities() {
    }

    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, class_2350> BLOCK =
                BlockCapability.createSided(class_2960.method_60655("neoforge", "energy_handler"), IEnergyStorage.class);

        private EnergyStorage() {
        }
    }

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, class_2350> BLOCK =
                BlockCapability.createSided(class_2960.method_60655("neoforge", "item_handler"), IItemHandler.class);

        private ItemHandler() {
        }
    }
}
