/*
 * Chains onto another comparator and breaks its ties by the absolute difference between each
 * position's method_10264 value and the miner block's.
 */
package com.selvomex.cobblemon_workforce.block.entity

import kotlin.math.abs
import net.minecraft.class_2338

// Tie-breaker: prefers positions vertically closer to the miner block
class PokeMinerYDistanceComparator<T>(
    private val previous: Comparator<T>,
    private val blockEntity: PokeMinerBlockEntity
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        // Positions whose values are 2 greater and 2 smaller than the block's both give 2, so they
        // stay tied and the result is 0; non-class_2338 elements reaching this branch make the
        // cast throw.
        return if (previousCompare != 0) previousCompare
        else compareValues(
            abs((a as class_2338).method_10264() - blockEntity.method_11016().method_10264()),
            abs((b as class_2338).method_10264() - blockEntity.method_11016().method_10264())
        )
    }
}
