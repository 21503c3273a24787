// Stand-in for Cobblemon's CobblemonBlocks/CobblemonItems: one berry tree, its berry and the berry block-entity type.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.block.BerryBlock
import com.cobblemon.mod.common.block.entity.BerryBlockEntity
import net.minecraft.class_1792
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_4970
import net.minecraft.class_7923

object CobblemonBlocks {
    @JvmField
    val ORAN_BERRY_ITEM: class_1792 = class_7923.ITEM.register(class_2960.method_60655("cobblemon", "oran_berry"), class_1792(class_1792.class_1793()))

    @JvmField
    val ORAN_BERRY: BerryBlock = class_7923.BLOCK.register(
        class_2960.method_60655("cobblemon", "oran_berry_tree"),
        BerryBlock(ORAN_BERRY_ITEM, 3, class_4970.class_2251.method_9637().randomTicks()),
    )

    @JvmField
    val BERRY_BLOCK_ENTITY: class_2591<BerryBlockEntity> = class_7923.BLOCK_ENTITY_TYPE.register(
        class_2960.method_60655("cobblemon", "berry"),
        class_2591(::BerryBlockEntity, setOf(ORAN_BERRY), null),
    )
}
