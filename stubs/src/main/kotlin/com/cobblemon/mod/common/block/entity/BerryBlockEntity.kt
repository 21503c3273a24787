// Stand-in for Cobblemon's BerryBlockEntity (hands out a berry tree's berries when harvested).
package com.cobblemon.mod.common.block.entity

import com.cobblemon.mod.common.CobblemonBlocks
import com.cobblemon.mod.common.block.BerryBlock
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2680

class BerryBlockEntity(pos: class_2338, state: class_2680) : class_2586(CobblemonBlocks.BERRY_BLOCK_ENTITY, pos, state) {
    /** The berries of a grown tree; the tree starts growing again from age 0. */
    fun harvest(level: class_1937, state: class_2680, pos: class_2338): Collection<class_1799> {
        val block = state.method_26204() as? BerryBlock ?: return emptyList()
        if (state.method_11654(BerryBlock.AGE) < BerryBlock.FRUIT_AGE) return emptyList()
        level.method_8652(pos, state.method_11657(BerryBlock.AGE, 0), 3)
        return listOf(class_1799(block.berryItem, block.berriesPerHarvest))
    }
}
