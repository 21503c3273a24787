// Stand-in for Cobblemon's Species (name, base stats and types of a kind of Pokémon).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2960

class Species(
    val name: String,
    baseStats: Map<Stat, Int>,
    primaryType: ElementalType,
    secondaryType: ElementalType? = null,
    val baseFriendship: Int = 70,
) {
    val resourceIdentifier: class_2960 = class_2960.method_60655("cobblemon", name.lowercase().replace(Regex("[^a-z0-9_]"), ""))
    val standardForm = FormData(baseStats, listOfNotNull(primaryType, secondaryType))

    override fun toString() = name
}
