package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import java.util.UUID
import kotlin.math.abs
import net.minecraft.class_2338

class PokeCrusherVisibleTethering(
    entityId: Int,
    private val blockEntity: PokeCrusherBlockEntity,
    private val range: Int,
    pos1: class_2338,
    pos2: class_2338,
    uuid1: UUID,
    text: String,
    uuid2: UUID,
    uuid3: UUID,
    uuid4: UUID,
    pos3: class_2338
) : PokemonPastureBlockEntity.Tethering(pos1, pos2, uuid1, text, uuid2, uuid3, uuid4, entityId, pos3) {

    // Limits roaming to a square of the given range around the block
    override fun canRoamTo(pos: class_2338): Boolean {
        // Only X and Z are compared, so height never limits roaming.
        val dx = abs(pos.method_10263() - blockEntity.method_11016().method_10263())
        val dz = abs(pos.method_10260() - blockEntity.method_11016().method_10260())
        // The square is inclusive: range 3 allows offsets from -3 to 3, a 7 by 7 area, and the
        // parent check must pass too.
        return super.canRoamTo(pos) && dx <= range && dz <= range
    }
}
