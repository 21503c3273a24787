/*
 * Runs the shared mod setup on Fabric, then wires the platform hooks. Generator energy pushing and
 * invalidation go to PokeGeneratorEnergyExporter, and item-storage insert and space checks go to
 * WorkforceItemStorageAccess. Each generator block entity is also exposed through the sided energy
 * lookup as a storage that only allows extraction.
 */
package com.selvomex.cobblemon_workforce.fabric

import com.selvomex.cobblemon_workforce.CobblemonWorkforce
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.energy.PokeGeneratorEnergyOutput
import com.selvomex.cobblemon_workforce.inventory.WorkforceItemStorage

import net.fabricmc.api.ModInitializer

import team.reborn.energy.api.EnergyStorage

class CobblemonWorkforceFabric : ModInitializer {
    override fun onInitialize() {
        CobblemonWorkforce.init()
        // These assignments must run here, because the PokeGeneratorEnergyOutput calls do nothing
        // while their hooks are null.
        PokeGeneratorEnergyOutput.output = PokeGeneratorEnergyExporter::output
        PokeGeneratorEnergyOutput.invalidate = PokeGeneratorEnergyExporter::invalidate
        WorkforceItemStorage.platformInsert = WorkforceItemStorageAccess::insert
        WorkforceItemStorage.platformHasSpace = WorkforceItemStorageAccess::hasSpace
        // The queried side is ignored, so every face gets a new storage wrapping the same block
        // entity.
        EnergyStorage.SIDED.registerForBlockEntity(
            { entity, _ -> PokeGeneratorEnergyStorage(entity!!) },
            CobblemonWorkforceBlocks.POKE_GENERATOR_BLOCK_ENTITY
        )
    }
}
