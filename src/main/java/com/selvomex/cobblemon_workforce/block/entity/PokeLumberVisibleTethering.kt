package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import java.util.UUID
import kotlin.math.abs
import net.minecraft.class_2338

class PokeLumberVisibleTethering(
    entityId: Int,
    private val blockEntity: PokeLumberBlockEntity,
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
        // Inclusive bounds: range 5 gives an 11 by 11 square, still limited by the parent check.
        return super.canRoamTo(pos) && dx <= range && dz <= range
    }
}
