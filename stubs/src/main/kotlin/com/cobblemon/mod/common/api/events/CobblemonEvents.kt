// Stand-in for Cobblemon's CobblemonEvents (the events the project listens to).
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.reactive.EventObservable

object CobblemonEvents {
    @JvmField
    val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
}
