// Stand-in for Cobblemon's PokemonStats, IVs and EVs (a value per stat, 0 when unset).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat

abstract class PokemonStats {
    private val values = mutableMapOf<Stat, Int>()

    operator fun set(stat: Stat, value: Int) {
        values[stat] = value
    }

    fun getOrDefault(stat: Stat): Int = values[stat] ?: 0
}

class IVs : PokemonStats()

class EVs : PokemonStats()
