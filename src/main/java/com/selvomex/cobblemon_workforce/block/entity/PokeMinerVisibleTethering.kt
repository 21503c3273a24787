/*
 * Tethers a pastured Pokémon to a miner block, passing bounds and ids unchanged to Cobblemon's
 * Tethering. canRoamTo accepts a position only if the parent accepts it and it stays near the
 * miner's method_11016 position.
 */
package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import java.util.UUID
import kotlin.math.abs
import net.minecraft.class_2338

class PokeMinerVisibleTethering(
    entityId: Int,
    private val blockEntity: PokeMinerBlockEntity,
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
        // Both offsets are computed before the parent check runs; a negative range rejects every
        // in-world position because both offsets are absolute values.
        return super.canRoamTo(pos) && dx <= range && dz <= range
    }
}
