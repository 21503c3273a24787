// Stand-in for Cobblemon's PCStore (a player's PC holding Pokémon).
package com.cobblemon.mod.common.api.storage.pc

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PCStore(val uuid: UUID) : Iterable<Pokemon> {
    private val pokemon = mutableListOf<Pokemon>()

    operator fun get(uuid: UUID): Pokemon? = pokemon.firstOrNull { it.uuid == uuid }

    /** False if the Pokémon is already in this PC. */
    fun add(pokemon: Pokemon): Boolean {
        if (get(pokemon.uuid) != null) return false
        this.pokemon += pokemon
        return true
    }

    fun remove(pokemon: Pokemon): Boolean = this.pokemon.removeIf { it.uuid == pokemon.uuid }

    override fun iterator(): Iterator<Pokemon> = pokemon.toList().iterator()
}
