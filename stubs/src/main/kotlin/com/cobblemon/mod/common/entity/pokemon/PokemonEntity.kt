// Stand-in for Cobblemon's PokemonEntity (a Pokémon out in the world, possibly tethered to a pasture).
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1299
import net.minecraft.class_1308
import net.minecraft.class_1937

class PokemonEntity(level: class_1937, val pokemon: Pokemon, type: class_1299<out PokemonEntity>) : class_1308(type, level) {
    /** The pasture (or machine) box this entity is kept in, if any. */
    var tethering: PokemonPastureBlockEntity.Tethering? = null

    init {
        pokemon.entity = this
    }

    override fun toString() = "PokemonEntity[$pokemon]"
}
