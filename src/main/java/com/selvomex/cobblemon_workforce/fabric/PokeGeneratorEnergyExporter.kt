/*
 * Pushes a generator's stored energy into neighbouring energy storages, trying each direction in
 * turn and stopping once the buffer is empty. Each push runs in its own outer transaction. That
 * transaction is committed only when something moved, so the generator loses only what the
 * neighbour accepted.
 */
package com.selvomex.cobblemon_workforce.fabric

import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction

import net.minecraft.class_2350

import team.reborn.energy.api.EnergyStorage

object PokeGeneratorEnergyExporter {
    fun output(generator: PokeGeneratorBlockEntity) {
        val level = generator.method_10997() ?: return
        // Returns early when there is no level, when field_9236 is set, or when there is nothing
        // to send.
        if (level.field_9236 || generator.energyStored <= 0) {
            return
        }

        class_2350.entries.forEach { direction ->
            if (generator.energyStored <= 0) {
                // Because forEach is inline, this return ends the whole output call, not just this
                // direction.
                return
            }

            // The neighbour is queried on its face that points back at the generator; a missing
            // storage skips only this direction.
            val storage = EnergyStorage.SIDED.find(level, generator.method_11016().method_10093(direction), direction.method_10153()) ?: return@forEach
            if (!storage.supportsInsertion()) {
                return@forEach
            }

            // Each side gets at most maxOutputPerSide: with 500 stored and a cap of 200, up to 200
            // is offered here.
            val requested = generator.energyStored.toLong().coerceAtMost(CobblemonWorkforceConfig.maxOutputPerSide.toLong())
            Transaction.openOuter().use { transaction ->
                val moved = storage.insert(requested, transaction)
                // Closing the transaction without a commit aborts it, so a zero insert leaves both
                // sides unchanged.
                if (moved > 0) {
                    generator.energyStored = generator.energyStored - moved.toInt()
                    generator.method_5431()
                    transaction.commit()
                }
            }
        }
    }

    /**
     * Storages are looked up fresh on each push, so nothing per generator needs clearing.
     */
    fun invalidate(generator: PokeGeneratorBlockEntity) = Unit
}
