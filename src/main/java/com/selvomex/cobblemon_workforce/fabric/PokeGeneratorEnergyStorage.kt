/*
 * Exposes a generator's energy buffer as an energy storage that only allows extraction. Extraction
 * first records a snapshot in the transaction and then changes energyStored at once. If the
 * transaction aborts, readSnapshot restores the earlier value, and method_5431 runs again after
 * the outermost commit.
 */
package com.selvomex.cobblemon_workforce.fabric

import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant

import team.reborn.energy.api.EnergyStorage

class PokeGeneratorEnergyStorage(
    private val generator: PokeGeneratorBlockEntity
) : SnapshotParticipant<Int>(), EnergyStorage {
    override fun supportsInsertion(): Boolean = false

    override fun insert(amount: Long, transaction: TransactionContext?): Long = 0L

    override fun supportsExtraction(): Boolean = true

    /**
     * Removes min(amount, stored): asking for 300 with 120 stored removes 120 and returns 120.
     */
    override fun extract(amount: Long, transaction: TransactionContext): Long {
        if (amount <= 0) {
            return 0L
        }
        val extracted = amount.coerceAtMost(generator.energyStored.toLong()).toInt()
        if (extracted <= 0) {
            return 0L
        }
        // The snapshot has to be taken before energyStored changes, so that an abort rolls back to
        // the value before extraction.
        updateSnapshots(transaction)
        generator.energyStored = generator.energyStored - extracted
        generator.method_5431()
        return extracted.toLong()
    }

    override fun getAmount(): Long = generator.energyStored.toLong()

    override fun getCapacity(): Long = PokeGeneratorBlockEntity.MAX_ENERGY.toLong()

    override fun createSnapshot(): Int = generator.energyStored

    override fun readSnapshot(snapshot: Int) {
        generator.energyStored = snapshot
    }

    override fun onFinalCommit() {
        generator.method_5431()
    }
}
