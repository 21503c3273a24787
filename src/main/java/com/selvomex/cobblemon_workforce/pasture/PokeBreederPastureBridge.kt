/*
 * Links the Poke Breeder block entity to Cobblemon's pasture screen. open sends the screen for the
 * player's PC and registers a PastureLink at the breeder's position. Each handler later finds that
 * link by player, reads the block entity at its position, and adds or removes Pokemon. A false
 * return leaves the packet unhandled here; that happens when the player has no link or no breeder
 * sits at the linked position. After each change, syncOpen resends the screen and re-registers the
 * link with recomputed permissions.
 */
package com.selvomex.cobblemon_workforce.pasture

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pasture.PastureLink
import com.cobblemon.mod.common.api.pasture.PastureLinkManager
import com.cobblemon.mod.common.api.pasture.PasturePermissions
import com.cobblemon.mod.common.net.messages.client.pasture.ClosePasturePacket
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket
import com.cobblemon.mod.common.net.messages.client.pasture.PokemonPasturedPacket
import com.cobblemon.mod.common.net.messages.client.pasture.PokemonUnpasturedPacket
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.SetPastureConflictPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpastureAllPokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket
import com.selvomex.cobblemon_workforce.block.entity.PokeBreederBlockEntity

import java.util.UUID

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeBreederPastureBridge {
    /**
     * Each call picks a fresh random pasture id. The screen is sent first, but the link is
     * registered only when class_2960.method_12829 yields a dimension; without a link, every
     * handler returns false.
     */
    fun open(player: class_3222, pos: class_2338, breeder: PokeBreederBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val pastureId = UUID.randomUUID()
        val permissions = permissions(breeder)
        // The breeder passes a fixed 1 where the crusher bridge passes slotLimit(), both here and
        // in permissions.
        OpenPasturePacket(pc.uuid, pastureId, 1, breeder.toPastureDTOs(player), permissions).sendToPlayer(player)
        val dimension = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(player.method_5667(), PastureLink(pastureId, pc.uuid, dimension, pos, permissions))
    }

    /**
     * Keeps link.linkId and link.pcId, so the pasture id the client holds still passes the check
     * in handlePasturePokemon. Only the permissions change, following canAddPokemon once the
     * breeder fills or empties.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, breeder: PokeBreederBlockEntity) {
        val permissions = permissions(breeder)
        OpenPasturePacket(link.pcId, link.linkId, 1, breeder.toPastureDTOs(player), permissions).sendToPlayer(player)
        PastureLinkManager.createLink(
            player.method_5667(),
            PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions),
        )
    }

    /**
     * Only the middle flag depends on state, and it is read from canAddPokemon at call time.
     */
    private fun permissions(breeder: PokeBreederBlockEntity) = PasturePermissions(
        false,
        breeder.canAddPokemon(),
        1,
    )

    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        // Every path past the link and breeder lookups returns true, rejections included, so the
        // packet counts as handled.
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A pasture id from another screen closes the client's screen instead of being acted on.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        val breeder = player.method_37908().method_8321(link.pos) as? PokeBreederBlockEntity ?: return false
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        // An id missing from the linked PC is dropped with no message.
        val pokemon = pc.get(packet.pokemonId) ?: return true
        // Checks run in the order type, fainted, tethered, capacity. The first failure sends its
        // message and stops, so only one reason is shown.
        if (!breeder.accepts(pokemon)) {
            player.method_43496(class_2561.method_43470("Only Fairy-type Pokemon can help this breeder."))
            return true
        }
        if (pokemon.isFainted()) {
            player.method_43496(class_2561.method_43470("Fainted Pokemon cannot help this breeder."))
            return true
        }
        if (pokemon.tetheringId != null) {
            player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            return true
        }
        if (!breeder.addPokemon(player, pokemon, pc.uuid)) {
            player.method_43496(class_2561.method_43470("This Poke Breeder is full."))
            return true
        }
        // The pastured packet reuses the breeder's own DTO for this uuid. If none matches, nothing
        // is sent, and syncOpen alone refreshes the screen.
        breeder.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
            PokemonPasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, breeder)
        player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now helping nearby animals breed."))
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val breeder = player.method_37908().method_8321(link.pos) as? PokeBreederBlockEntity ?: return false
        // There is no pasture id check here; ownsPokemon gates removal, and a failure closes the
        // screen.
        if (!breeder.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        breeder.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, breeder)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val breeder = player.method_37908().method_8321(link.pos) as? PokeBreederBlockEntity ?: return false
        // Needs isOwner, then removes only the ids storedPokemonIdsFor gives for this player,
        // sending one unpastured packet per id. With no ids, it only resyncs.
        if (!breeder.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        breeder.storedPokemonIdsFor(player).forEach {
            breeder.removePokemon(it)
            PokemonUnpasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, breeder)
        return true
    }

    // Conflict settings are not used here; the packet is only marked handled for breeder links.
    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        return player.method_37908().method_8321(link.pos) is PokeBreederBlockEntity
    }
}
