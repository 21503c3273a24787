/*
 * Connects a Poke Furnace block entity to Cobblemon's pasture screen as a pasture that holds
 * exactly one Pokemon, with the capacity fixed at 1 in every packet and permission. open shows the
 * screen and registers a PastureLink under the player's id. The handlers find that link, act on
 * the PokeFurnaceBlockEntity at its position, and call syncOpen. syncOpen resends the screen and
 * replaces the link with permissions rebuilt by the shared permissions helper.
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
import com.selvomex.cobblemon_workforce.block.entity.PokeFurnaceBlockEntity
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeFurnacePastureBridge {
    fun open(player: class_3222, pos: class_2338, furnace: PokeFurnaceBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val linkId = UUID.randomUUID()
        // Permissions come from the same helper that syncOpen uses, so the first open and later
        // refreshes agree.
        val permissions = permissions(furnace)

        OpenPasturePacket(
            pc.uuid,
            linkId,
            1,
            furnace.toPastureDTOs(player),
            permissions,
        ).sendToPlayer(player)

        // If this yields null, open returns before createLink even though the screen packet was
        // already sent.
        val dimension = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(
            player.method_5667(),
            PastureLink(linkId, pc.uuid, dimension, pos, permissions),
        )
    }

    /**
     * Keeps link.pcId and link.linkId, so the client's pasture id still matches, and only
     * refreshes the DTOs and the add permission.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, furnace: PokeFurnaceBlockEntity) {
        val permissions = permissions(furnace)
        OpenPasturePacket(
            link.pcId,
            link.linkId,
            1,
            furnace.toPastureDTOs(player),
            permissions,
        ).sendToPlayer(player)
        PastureLinkManager.createLink(
            player.method_5667(),
            PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions),
        )
    }

    /**
     * The first flag is always false, the second is whether the furnace currently accepts another
     * Pokemon, and the third is the fixed capacity 1.
     */
    private fun permissions(furnace: PokeFurnaceBlockEntity) = PasturePermissions(
        false,
        furnace.canAddPokemon(),
        1,
    )

    /**
     * Returns false only when there is no link or no PokeFurnaceBlockEntity at its position; any
     * packet past those lookups returns true, even when it is refused.
     */
    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A stale or foreign pasture id closes the screen rather than placing a Pokemon.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        val furnace = player.method_37908().method_8321(link.pos) as? PokeFurnaceBlockEntity ?: return false
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        // An unknown Pokemon id is dropped silently.
        val pokemon = pc[packet.pokemonId] ?: return true
        // The type check comes first, then the fainted and tether checks, and only the first
        // failure is messaged.
        if (!furnace.accepts(pokemon)) {
            player.method_43496(class_2561.method_43470("Only Fire-type Pokemon can heat this furnace."))
            return true
        }
        if (pokemon.isFainted()) {
            player.method_43496(class_2561.method_43470("Fainted Pokemon cannot heat this furnace."))
            return true
        }
        if (pokemon.tetheringId != null) {
            player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            return true
        }
        // There is no separate slot check here, so any refusal from addPokemon is shown as the
        // furnace being full.
        if (!furnace.addPokemon(player, pokemon, pc.uuid)) {
            player.method_43496(class_2561.method_43470("This Poke Furnace is full."))
            return true
        }

        // A pastured packet goes out only when the furnace's DTO list now includes this uuid.
        furnace.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
            PokemonPasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, furnace)
        player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now heating this furnace."))
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val furnace = player.method_37908().method_8321(link.pos) as? PokeFurnaceBlockEntity ?: return false
        // Removing a Pokemon the player does not own here closes the screen and changes nothing.
        if (!furnace.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        furnace.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, furnace)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val furnace = player.method_37908().method_8321(link.pos) as? PokeFurnaceBlockEntity ?: return false
        // Only the furnace owner may clear it; anyone else has the screen closed.
        if (!furnace.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        // Each stored id is removed and announced separately before one final sync; an empty list
        // sends only the sync.
        furnace.storedPokemonIdsFor(player).forEach { pokemonId ->
            furnace.removePokemon(pokemonId)
            PokemonUnpasturedPacket(pokemonId).sendToPlayer(player)
        }
        syncOpen(player, link, furnace)
        return true
    }

    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        return player.method_37908().method_8321(link.pos) is PokeFurnaceBlockEntity
    }
}
