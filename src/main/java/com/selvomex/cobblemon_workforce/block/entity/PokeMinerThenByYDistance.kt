/*
 * Wraps a previous comparator and, only when it reports a tie, orders elements by vertical offset
 * from the miner, ignoring horizontal position.
 */
package com.selvomex.cobblemon_workforce.block.entity

import kotlin.math.abs
import net.minecraft.core.BlockPos

// Tie-breaker: positions closer in height to the miner come first
class PokeMinerThenByYDistance<T>(private val previous: Comparator<T>, private val entity: PokeMinerBlockEntity) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) {
            previousCompare
        } else {
            // Offsets above and below count alike: with the miner at y 64, y 60 and y 68 both give
            // 4 and stay tied.
            compareValues(abs((a as BlockPos).y - entity.blockPos.y), abs((b as BlockPos).y - entity.blockPos.y))
        }
    }
}
