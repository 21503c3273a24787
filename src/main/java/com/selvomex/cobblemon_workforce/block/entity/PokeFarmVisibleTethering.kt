package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import java.util.UUID
import net.minecraft.class_2338

class PokeFarmVisibleTethering(
    entityId: Int,
    private val blockEntity: PokeFarmBlockEntity,
    private val wanderRange: Int,
    pos1: class_2338,
    pos2: class_2338,
    uuid1: UUID,
    text: String,
    uuid2: UUID,
    uuid3: UUID,
    uuid4: UUID,
    pos3: class_2338
) : PokemonPastureBlockEntity.Tethering(pos1, pos2, uuid1, text, uuid2, uuid3, uuid4, entityId, pos3) {

    // Manhattan distance from the block must lie between 2 and the wander range
    override fun canRoamTo(pos: class_2338): Boolean {
        // Manhattan distance counts all three axes, so height also uses up the range.
        val dist = pos.method_19455(blockEntity.method_11016())
        // The minimum of 2 keeps the Pokémon off the block and its direct neighbours; a
        // wanderRange below 2 leaves no valid position.
        return super.canRoamTo(pos) && (2 <= dist && dist <= wanderRange)
    }
}
