/*
 * Connects a farm assistant block entity to Cobblemon's pasture screen and pasture packets. open
 * sends an OpenPasturePacket built from the assistant's slot limit and DTOs, then registers a
 * PastureLink with a fresh random id under the player's id. Each handler finds that link with
 * getLinkByPlayer and takes the PokeFarmBlockEntity at its position. It then changes the assistant
 * and calls syncOpen, so the screen and the link carry permissions recomputed from the assistant's
 * current state.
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
import com.selvomex.cobblemon_workforce.block.entity.PokeFarmBlockEntity
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeFarmPastureBridge {
    fun open(player: class_3222, pos: class_2338, assistant: PokeFarmBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val linkId = UUID.randomUUID()
        val maxPokemon = assistant.slotLimit()
        // The first flag is fixed false, the second follows assistant.canAddPokemon(), and the
        // third repeats the slot limit that the packet is given.
        val permissions = PasturePermissions(
            false,
            assistant.canAddPokemon(),
            maxPokemon,
        )

        OpenPasturePacket(
            pc.uuid,
            linkId,
            maxPokemon,
            assistant.toPastureDTOs(player),
            permissions,
        ).sendToPlayer(player)

        // A null result returns before createLink, after the screen packet has already been sent.
        val dimension = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(
            player.method_5667(),
            PastureLink(linkId, pc.uuid, dimension, pos, permissions),
        )
    }

    /**
     * Resends the screen under the existing pc and link ids and replaces the link with one that
     * holds fresh permissions. Reusing link.linkId keeps the pastureId check in
     * handlePasturePokemon passing for the still-open screen.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, assistant: PokeFarmBlockEntity) {
        val maxPokemon = assistant.slotLimit()
        val permissions = PasturePermissions(
            false,
            assistant.canAddPokemon(),
            maxPokemon,
        )
        OpenPasturePacket(
            link.pcId,
            link.linkId,
            maxPokemon,
            assistant.toPastureDTOs(player),
            permissions,
        ).sendToPlayer(player)
        PastureLinkManager.createLink(
            player.method_5667(),
            PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions),
        )
    }

    /**
     * Returns false only when the player has no link or the link's position holds no
     * PokeFarmBlockEntity; every other outcome, rejections included, returns true.
     */
    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A packet naming another pasture id closes the client screen instead of acting.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        val assistant = player.method_37908().method_8321(link.pos) as? PokeFarmBlockEntity ?: return false
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        // An id missing from the linked PC is ignored without a message.
        val pokemon = pc[packet.pokemonId] ?: return true
        // Checks run in this order and only the first failure is reported; a fainted Pokemon that
        // is also tethered gets the fainted message.
        if (!assistant.accepts(pokemon)) {
            player.method_43496(class_2561.method_43470("Only Water-type, Grass-type, and Normal-type Pokemon can help this farm assistant."))
            return true
        }
        if (pokemon.isFainted()) {
            player.method_43496(class_2561.method_43470("Fainted Pokemon cannot help this farm assistant."))
            return true
        }
        if (pokemon.tetheringId != null) {
            player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            return true
        }
        // The per-type slot check runs first, so a later addPokemon failure is reported as the
        // assistant being full.
        if (!assistant.canAddPokemon(pokemon)) {
            player.method_43496(class_2561.method_43470("This Farm Assistant does not have an available slot for that Pokemon type."))
            return true
        }
        if (!assistant.addPokemon(player, pokemon, pc.uuid)) {
            player.method_43496(class_2561.method_43470("This Farm Assistant is full."))
            return true
        }

        // The pastured packet is sent only if the refreshed DTO list contains this Pokemon's uuid.
        assistant.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
            PokemonPasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, assistant)
        player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now helping nearby crops."))
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val assistant = player.method_37908().method_8321(link.pos) as? PokeFarmBlockEntity ?: return false
        // A Pokemon the player does not own here closes the screen and leaves the assistant
        // unchanged.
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
        val assistant = player.method_37908().method_8321(link.pos) as? PokeFarmBlockEntity ?: return false
        if (!assistant.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        // Each stored id gets its own removal and unpastured packet, then one sync follows; with
        // no stored ids, only the sync is sent.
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
        return player.method_37908().method_8321(link.pos) is PokeFarmBlockEntity
    }
}
