// Stand-in for Cobblemon's CobblemonEntities (the Pokémon entity type).
package com.cobblemon.mod.common

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.minecraft.class_1299
import net.minecraft.class_4048

object CobblemonEntities {
    @JvmField
    val POKEMON = class_1299<PokemonEntity>("cobblemon:pokemon", class_4048.scalable(0.6f, 0.8f))
}
