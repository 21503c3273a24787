/*
 * Exposes a generator as an extract-only NeoForge energy storage. Receiving always yields 0, while
 * extraction and the stored amount delegate to the block entity, and capacity is fixed at
 * MAX_ENERGY.
 */
package com.selvomex.cobblemon_workforce.neoforge

import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import net.neoforged.neoforge.energy.IEnergyStorage

class PokeGeneratorEnergyStorage(
    private val generator: PokeGeneratorBlockEntity,
) : IEnergyStorage {
    override fun receiveEnergy(toReceive: Int, simulate: Boolean): Int = 0

    override fun extractEnergy(toExtract: Int, simulate: Boolean): Int = generator.extractEnergy(toExtract, simulate)

    override fun getEnergyStored(): Int = generator.energyStored

    override fun getMaxEnergyStored(): Int = PokeGeneratorBlockEntity.MAX_ENERGY

    override fun canExtract(): Boolean = true

    override fun canReceive(): Boolean = false
}
