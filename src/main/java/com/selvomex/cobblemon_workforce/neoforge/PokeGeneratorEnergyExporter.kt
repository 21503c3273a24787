/*
 * Pushes a generator's stored energy into neighbouring NeoForge energy capabilities. output visits
 * the six directions in enum order and caps each offer at maxOutputPerSide. It simulates the
 * transfer first, then extracts only the accepted amount from the generator and delivers what was
 * actually extracted. It runs only server-side and stops once the generator is empty.
 */
package com.selvomex.cobblemon_workforce.neoforge

import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import net.minecraft.core.Direction
import net.neoforged.neoforge.capabilities.Capabilities

object PokeGeneratorEnergyExporter {
    /**
     * Drops the cached capability lookups at the generator's position so neighbours query it
     * again.
     */
    fun invalidate(generator: PokeGeneratorBlockEntity) {
        generator.level?.invalidateCapabilities(generator.blockPos)
    }

    fun output(generator: PokeGeneratorBlockEntity) {
        val level = generator.level ?: return
        if (level.isClientSide || generator.energyStored <= 0) return
        for (direction in Direction.entries) {
            if (generator.energyStored <= 0) return
            val targetPos = generator.blockPos.relative(direction)
            // direction.opposite is the neighbour's side that faces the generator.
            val target = level.getCapability(Capabilities.EnergyStorage.BLOCK, targetPos, direction.opposite) ?: continue
            if (!target.canReceive()) continue
            val offer = generator.energyStored.coerceAtMost(CobblemonWorkforceConfig.maxOutputPerSide)
            val accepted = target.receiveEnergy(offer, true)
            if (accepted <= 0) continue
            // For example, with 500 stored, a cap of 200 and a target that accepts 150, exactly
            // 150 is extracted and delivered.
            val extracted = generator.extractEnergy(accepted, false)
            if (extracted > 0) target.receiveEnergy(extracted, false)
        }
    }
}
