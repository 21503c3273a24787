// Stand-in for Cobblemon's PokemonCapturedEvent (a player caught a Pokémon).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

data class PokemonCapturedEvent(val pokemon: Pokemon, val player: class_3222)
