/*
 * Tethers a pastured Pokémon to a crusher block, forwarding all roam bounds and ids unchanged to
 * Cobblemon's PokemonPastureBlockEntity.Tethering. canRoamTo adds a distance limit measured from
 * the crusher's method_11016 position. The constructor takes entityId first, but the parent
 * receives it as its eighth argument.
 */
package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import java.util.UUID
import kotlin.math.abs
import net.minecraft.class_2338

class PokeCrusherVisibleTethering(
    entityId: Int,
    private val blockEntity: PokeCrusherBlockEntity,
    private val range: Int,
    minRoamPos: class_2338,
    maxRoamPos: class_2338,
    playerId: UUID,
    playerName: String,
    tetheringId: UUID,
    pokemonId: UUID,
    pcId: UUID,
    pasturePos: class_2338
) : PokemonPastureBlockEntity.Tethering(minRoamPos, maxRoamPos, playerId, playerName, tetheringId, pokemonId, pcId, entityId, pasturePos) {

    // Limits roaming to a square of the given range around the block
    override fun canRoamTo(pos: class_2338): Boolean {
        val dx = abs(pos.method_10263() - blockEntity.method_11016().method_10263())
        val dz = abs(pos.method_10260() - blockEntity.method_11016().method_10260())
        // The parent check and both offset checks must all pass; with range 3, offsets of 3 and 2
        // pass while 4 and 0 fail, and the coordinate read by method_10264 is not limited here.
        return super.canRoamTo(pos) && dx <= range && dz <= range
    }
}
