// Stand-in for Cobblemon's PCGUI (the PC screen: shows the PC's Pokémon and lets the player pick one).
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.api.storage.pc.PCPosition
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.client.storage.ClientParty
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_437

class PCGUI(private val pc: ClientPC, val party: ClientParty, private val configuration: PCGUIConfiguration) : class_437() {
    /** The PC's Pokémon the configuration lets the player pick. */
    fun selectablePokemon(): List<Pokemon> = pc.pokemon.filter(configuration.canSelect)

    /** The player clicking a PC slot holding [pokemon]. */
    fun select(pokemon: Pokemon) {
        val index = pc.pokemon.indexOf(pokemon)
        require(index >= 0) { "$pokemon is not in this PC" }
        configuration.selectOverride?.invoke(this, PCPosition(index / BOX_SIZE, index % BOX_SIZE), pokemon)
    }

    companion object {
        const val BOX_SIZE = 30
    }
}
