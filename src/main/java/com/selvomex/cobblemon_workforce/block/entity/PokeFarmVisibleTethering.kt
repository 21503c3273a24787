/*
 * Tethers a pastured Pokémon to a farm block, forwarding every roam bound and id to Cobblemon's
 * Tethering, and narrows canRoamTo to a band of method_19455 distances around the farm's
 * method_11016 position.
 */
package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import java.util.UUID
import net.minecraft.class_2338

class PokeFarmVisibleTethering(
    entityId: Int,
    private val blockEntity: PokeFarmBlockEntity,
    private val wanderRange: Int,
    minRoamPos: class_2338,
    maxRoamPos: class_2338,
    playerId: UUID,
    playerName: String,
    tetheringId: UUID,
    pokemonId: UUID,
    pcId: UUID,
    pasturePos: class_2338
) : PokemonPastureBlockEntity.Tethering(minRoamPos, maxRoamPos, playerId, playerName, tetheringId, pokemonId, pcId, entityId, pasturePos) {

    // Manhattan distance from the block must lie between 2 and the wander range
    override fun canRoamTo(pos: class_2338): Boolean {
        val dist = pos.method_19455(blockEntity.method_11016())
        // With wanderRange 5, distances 0 and 1 fail, 2 through 5 pass, and 6 fails; a wanderRange
        // below 2 rejects every position.
        return super.canRoamTo(pos) && (2 <= dist && dist <= wanderRange)
    }
}
