/*
 * Lets a player assign Fighting-, Normal- or Grass-type Pokemon from their PC to a
 * PokeLumberBlockEntity through Cobblemon's pasture screen. open sends the screen and stores a
 * PastureLink. The handle methods look the link up, find the assistant at its position, apply the
 * request and call syncOpen. syncOpen resends the screen and overwrites the link with fresh
 * permissions. Handlers return false when there is no link or no assistant at the linked position,
 * and true once they have acted, rejections included.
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
import com.selvomex.cobblemon_workforce.block.entity.PokeLumberBlockEntity

import java.util.UUID

import kotlin.jvm.JvmStatic

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeLumberPastureBridge {
    /**
     * A fresh random pasture id per call lets handlePasturePokemon reject packets from an older
     * screen. The link is stored only when dimensionId is non-null, after the screen has already
     * been sent.
     */
    fun open(player: class_3222, pos: class_2338, assistant: PokeLumberBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val pastureId = UUID.randomUUID()
        val permissions = permissions(assistant)
        OpenPasturePacket(pc.uuid, pastureId, assistant.slotLimit(), assistant.toPastureDTOs(player), permissions).sendToPlayer(player)

        val dimensionId = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(player.method_5667(), PastureLink(pastureId, pc.uuid, dimensionId, pos, permissions))
    }

    /**
     * Reuses the link's pcId and linkId so the client's open screen keeps matching, and rebuilds
     * permissions after each change so later requests use the updated state.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, assistant: PokeLumberBlockEntity) {
        val permissions = permissions(assistant)
        OpenPasturePacket(link.pcId, link.linkId, assistant.slotLimit(), assistant.toPastureDTOs(player), permissions).sendToPlayer(player)
        PastureLinkManager.createLink(player.method_5667(), PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions))
    }

    /**
     * This helper is shared by open and syncOpen, so both always send the same permission values.
     * It uses the no-argument canAddPokemon, unlike the per-Pokemon check in handlePasturePokemon.
     */
    private fun permissions(assistant: PokeLumberBlockEntity) =
        PasturePermissions(false, assistant.canAddPokemon(), assistant.slotLimit())

    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A mismatched pasture id means the request came from an outdated screen, so the client is
        // closed and storage is left alone.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        val assistant = player.method_37908().method_8321(link.pos) as? PokeLumberBlockEntity ?: return false
        // The PC is taken from the link, and a Pokemon id not found there ends the request without
        // a message.
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        val pokemon = pc.get(packet.pokemonId) ?: return true
        // The type check is left to accepts, so the message text must be kept in step with
        // whatever accepts allows.
        if (!assistant.accepts(pokemon)) {
            player.method_43496(class_2561.method_43470("Only Fighting-type, Normal-type, and Grass-type Pokemon can help this wood assistant."))
            return true
        }
        if (pokemon.isFainted()) {
            player.method_43496(class_2561.method_43470("Fainted Pokemon cannot help this wood assistant."))
            return true
        }
        // A non-null tetheringId is refused whatever it refers to.
        if (pokemon.tetheringId != null) {
            player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            return true
        }
        // Unlike the generator, slot availability is checked per Pokemon, so an assistant may
        // still take one type while refusing another. addPokemon can still fail afterwards, which
        // is reported as full.
        if (!assistant.canAddPokemon(pokemon)) {
            player.method_43496(class_2561.method_43470("This Wood Assistant does not have an available slot for that Pokemon type."))
            return true
        }

        if (!assistant.addPokemon(player, pokemon, pc.uuid)) {
            player.method_43496(class_2561.method_43470("This Wood Assistant is full."))
            return true
        }

        // The pastured packet is sent only if the new Pokemon appears in the rebuilt DTO list; the
        // sync follows either way.
        assistant.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
            PokemonPasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, assistant)
        player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now helping harvest wood."))
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val assistant = player.method_37908().method_8321(link.pos) as? PokeLumberBlockEntity ?: return false
        // Removal is allowed only for an id the assistant records as this player's; otherwise the
        // screen is closed.
        if (!assistant.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        assistant.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, assistant)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val assistant = player.method_37908().method_8321(link.pos) as? PokeLumberBlockEntity ?: return false
        // Only an owner may clear the assistant, and even then only the ids listed for this player
        // are removed, each with its own unpastured packet.
        if (!assistant.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        assistant.storedPokemonIdsFor(player).forEach { pokemonId ->
            assistant.removePokemon(pokemonId)
            PokemonUnpasturedPacket(pokemonId).sendToPlayer(player)
        }
        syncOpen(player, link, assistant)
        return true
    }

    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // Nothing is updated here; the packet counts as handled only when the linked position
        // still holds an assistant.
        return player.method_37908().method_8321(link.pos) is PokeLumberBlockEntity
    }
}
