// Stand-in for Cobblemon's BerryBlock (a berry tree that grows to age 5 and then bears berries).
package com.cobblemon.mod.common.block

import com.cobblemon.mod.common.block.entity.BerryBlockEntity
import net.minecraft.class_1792
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2758
import net.minecraft.class_3218
import net.minecraft.class_4970
import net.minecraft.class_5819

class BerryBlock(val berryItem: class_1792, val berriesPerHarvest: Int, properties: class_4970.class_2251) : class_2248(properties), class_2343 {
    init {
        method_9590(method_9564().method_11657(AGE, 0))
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(AGE)
    }

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = BerryBlockEntity(pos, state)

    /** Grows one age per random tick until fruit bears. */
    override fun method_9542(state: class_2680): Boolean = state.method_11654(AGE) < FRUIT_AGE

    override fun method_9514(state: class_2680, level: class_3218, pos: class_2338, random: class_5819) {
        val age = state.method_11654(AGE)
        if (age < FRUIT_AGE) level.method_8652(pos, state.method_11657(AGE, age + 1), 2)
    }

    companion object {
        const val FRUIT_AGE = 5

        @JvmField
        val AGE: class_2758 = class_2758.method_11867("age", 0, FRUIT_AGE)
    }
}
