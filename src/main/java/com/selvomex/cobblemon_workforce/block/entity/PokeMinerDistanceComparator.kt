/*
 * Chains onto another comparator: previous decides the order, and only its ties are ordered by
 * method_19455 distance to the miner block's method_11016 position.
 */
package com.selvomex.cobblemon_workforce.block.entity

import net.minecraft.class_2338

// Tie-breaker: prefers positions with a smaller Manhattan distance to the miner block
class PokeMinerDistanceComparator<T>(
    private val previous: Comparator<T>,
    private val blockEntity: PokeMinerBlockEntity
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = previous.compare(a, b)
        // Tied elements at distances 3 and 5 give a negative result, so a sorts first; any element
        // reaching this branch must be a class_2338 or the cast throws.
        return if (previousCompare != 0) previousCompare
        else compareValues(
            (a as class_2338).method_19455(blockEntity.method_11016()),
            (b as class_2338).method_19455(blockEntity.method_11016())
        )
    }
}
