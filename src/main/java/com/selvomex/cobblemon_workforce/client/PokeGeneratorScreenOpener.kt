/*
 * Opens the PC storage screen so the player can pick a Pokemon for the generator at a block
 * position. It builds a PCGUI over the client-side PC and party stores. Only Electric Pokemon that
 * are not fainted and have no tethering id can be chosen, and choosing one sends their UUID to the
 * server.
 */
package com.selvomex.cobblemon_workforce.client

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_workforce.net.SelectPokeGeneratorPokemonMessage
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_310

object PokeGeneratorScreenOpener {
    fun open(pos: class_2338, pcId: UUID) {
        val client = class_310.method_1551()
        // If the client holds no PC store under this id, the method returns without opening any
        // screen.
        val pc = CobblemonClient.storage.pcStores[pcId] ?: return
        val party = CobblemonClient.storage.party

        val config = PCGUIConfiguration(
            { it.method_25419() },
            { pcGui: PCGUI, _, pokemon: Pokemon? ->
                if (pokemon != null) {
                    // This test repeats the filter lambda below, so a click sends a message only
                    // for a Pokemon that passes the same eligibility rule.
                    if (pokemon.isElectric() && !pokemon.isFainted() && pokemon.tetheringId == null) {
                        SelectPokeGeneratorPokemonMessage(pos, pokemon.uuid).sendToServer()
                        pcGui.method_25419()
                    }
                }
            },
            false,
            { pokemon -> pokemon.isElectric() && !pokemon.isFainted() && pokemon.tetheringId == null }
        )
        val screen = PCGUI(pc, party, config)
        client.method_1507(screen)
    }

    /**
     * Any matching type counts, so a dual-typed Pokemon with Electric in either slot qualifies.
     */
    private fun Pokemon.isElectric(): Boolean = types.any { it == ElementalTypes.ELECTRIC }
}
