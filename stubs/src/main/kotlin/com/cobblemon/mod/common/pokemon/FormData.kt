// Stand-in for Cobblemon's FormData (the base stats and types of a species' form).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType

class FormData(val baseStats: Map<Stat, Int>, val types: List<ElementalType>)
