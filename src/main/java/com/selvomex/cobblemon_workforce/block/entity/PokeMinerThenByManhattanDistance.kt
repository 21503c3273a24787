/*
 * Wraps a previous comparator and, only when it reports a tie, orders elements by Manhattan
 * distance from the miner's block position.
 */
package com.selvomex.cobblemon_workforce.block.entity

import net.minecraft.core.BlockPos

// Tie-breaker: positions closer to the miner by Manhattan distance come first
class PokeMinerThenByManhattanDistance<T>(private val previous: Comparator<T>, private val entity: PokeMinerBlockEntity) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            // Both elements are cast to BlockPos, so any other type throws; distances 2 and 5 give
            // a negative result.
            compareValues((a as BlockPos).distManhattan(entity.blockPos), (b as BlockPos).distManhattan(entity.blockPos))
        }
    }
}
