// Stand-in for Cobblemon's PokemonPastureBlockEntity, only as the holder of its Tethering (the
// box a pastured Pokémon may roam in).
package com.cobblemon.mod.common.block.entity

import java.util.UUID
import net.minecraft.class_2338

class PokemonPastureBlockEntity private constructor() {
    open class Tethering(
        val minRoamPos: class_2338,
        val maxRoamPos: class_2338,
        val playerId: UUID,
        val playerName: String,
        val tetheringId: UUID,
        val pokemonId: UUID,
        val pcId: UUID,
        val entityId: Int,
        val pasturePos: class_2338,
    ) {
        /** True inside the box from minRoamPos to maxRoamPos, both corners included. */
        open fun canRoamTo(pos: class_2338): Boolean =
            pos.method_10263() in minRoamPos.method_10263()..maxRoamPos.method_10263() &&
                pos.method_10264() in minRoamPos.method_10264()..maxRoamPos.method_10264() &&
                pos.method_10260() in minRoamPos.method_10260()..maxRoamPos.method_10260()
    }
}
