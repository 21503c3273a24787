/*
 * Defines what a block entity provides so WorkforcePastureBridge can run the pasture screen for
 * it: capacity, acceptance rules, adding and removing Pokemon, ownership checks, screen data and
 * messages.
 */
package com.selvomex.cobblemon_workforce.pasture

import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

interface WorkforcePastureHost {
    val pastureDisplayName: String
    val wrongTypeMessage: String
    /**
     * By default this uses the same wording the bridge sends when addPokemon fails.
     */
    val slotUnavailableMessage: String
        get() = "This $pastureDisplayName is full."

    fun slotLimit(): Int
    fun canAddPokemon(): Boolean
    /**
     * Defaults to the general capacity check; implementations whose free slots depend on the
     * Pokemon can override it.
     */
    fun canAddPokemon(pokemon: Pokemon): Boolean = canAddPokemon()
    fun accepts(pokemon: Pokemon): Boolean
    fun addPokemon(player: ServerPlayer, pokemon: Pokemon, pcId: UUID): Boolean
    fun removePokemon(pokemonId: UUID): Boolean
    fun ownsPokemon(player: ServerPlayer, pokemonId: UUID): Boolean
    fun isOwner(player: ServerPlayer): Boolean
    fun storedPokemonIdsFor(player: ServerPlayer): List<UUID>
    fun toPastureDTOs(viewer: ServerPlayer): List<OpenPasturePacket.PasturePokemonDataDTO>
    fun onPasturedMessage(pokemon: Pokemon): String
}
