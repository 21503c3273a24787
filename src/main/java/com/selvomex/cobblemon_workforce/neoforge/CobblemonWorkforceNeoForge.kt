/*
 * Connects the shared mod code to NeoForge. On construction it runs common init, then installs
 * NeoForge-backed energy-export and item-insertion functions into shared hooks. It also listens
 * for capability registration so the generator block entity exposes energy storage. That
 * registration happens later, when the mod event bus fires RegisterCapabilitiesEvent.
 */
package com.selvomex.cobblemon_workforce.neoforge

import com.selvomex.cobblemon_workforce.CobblemonWorkforce
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.energy.PokeGeneratorEnergyOutput
import com.selvomex.cobblemon_workforce.inventory.WorkforceItemStorage
import net.neoforged.fml.ModLoadingContext
import net.neoforged.fml.common.Mod
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent

@Mod("cobblemon_workforce")
class CobblemonWorkforceNeoForge {
    init {
        CobblemonWorkforce.init()
        PokeGeneratorEnergyOutput.output = PokeGeneratorEnergyExporter::output
        PokeGeneratorEnergyOutput.invalidate = PokeGeneratorEnergyExporter::invalidate
        WorkforceItemStorage.platformInsert = WorkforceItemStorageAccess::insert
        WorkforceItemStorage.platformHasSpace = WorkforceItemStorageAccess::hasSpace
        // The safe call means that if the active container has no event bus, the listener is never
        // added and the generator gets no energy capability.
        ModLoadingContext.get().activeContainer.eventBus?.addListener(RegisterCapabilitiesEvent::class.java, this::registerCapabilities)
    }

    private fun registerCapabilities(event: RegisterCapabilitiesEvent) {
        // Each capability query builds a new PokeGeneratorEnergyStorage around the queried block
        // entity, and the side context is ignored.
        event.registerBlockEntity(
            Capabilities.EnergyStorage.BLOCK,
            CobblemonWorkforceBlocks.POKE_GENERATOR_BLOCK_ENTITY,
        ) { blockEntity, _ ->
            PokeGeneratorEnergyStorage(blockEntity)
        }
    }
}
