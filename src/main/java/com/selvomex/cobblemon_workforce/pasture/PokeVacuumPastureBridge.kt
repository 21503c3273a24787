/*
 * Connects the Cobblemon pasture screen to a PokeVacuumBlockEntity in the same way the miner
 * bridge does. The difference is that the slot count sent to the client and the limit in the
 * permissions are fixed at 1. open registers a PastureLink, and each handler finds the vacuum
 * through that link's position. After each change goes through, syncOpen sends the screen again.
 * Handlers return false when there is no link or no vacuum, and true once the packet is dealt
 * with, even if it was refused.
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
import com.selvomex.cobblemon_workforce.block.entity.PokeVacuumBlockEntity

import java.util.UUID

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeVacuumPastureBridge {
    /**
     * A new random link id is shared by the packet and the link. Incoming packets must carry that
     * id, and the stored position is how the handlers find the vacuum again.
     */
    fun open(player: class_3222, pos: class_2338, vacuum: PokeVacuumBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val linkId = UUID.randomUUID()
        val permissions = permissions(vacuum)
        OpenPasturePacket(pc.uuid, linkId, 1, vacuum.toPastureDTOs(player), permissions).sendToPlayer(player)
        val dimension = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(player.method_5667(), PastureLink(linkId, pc.uuid, dimension, pos, permissions))
    }

    /**
     * Keeps the existing link id and position and rebuilds only the DTOs and the permissions. This
     * keeps the client's open screen valid after each change.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, vacuum: PokeVacuumBlockEntity) {
        val permissions = permissions(vacuum)
        OpenPasturePacket(link.pcId, link.linkId, 1, vacuum.toPastureDTOs(player), permissions).sendToPlayer(player)
        PastureLinkManager.createLink(player.method_5667(), PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions))
    }

    /**
     * The second value reflects whether the vacuum has room now, so the client learns when adding
     * is blocked. The first value is always false, and the limit is always 1.
     */
    private fun permissions(vacuum: PokeVacuumBlockEntity) = PasturePermissions(
        false,
        vacuum.canAddPokemon(),
        1,
    )

    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A mismatched pasture id closes the screen and consumes the packet.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        val vacuum = player.method_37908().method_8321(link.pos) as? PokeVacuumBlockEntity ?: return false
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        // An id that is not in the link's PC does nothing and still counts as handled.
        val pokemon = pc.get(packet.pokemonId) ?: return true

        // There is no per-type slot check here. Once the type, fainted and tether checks pass, a
        // false result from addPokemon is reported as the vacuum being full.
        when {
            !vacuum.accepts(pokemon) -> player.method_43496(class_2561.method_43470("Only Normal-type Pokemon can power this vacuum."))
            pokemon.isFainted() -> player.method_43496(class_2561.method_43470("Fainted Pokemon cannot power this vacuum."))
            pokemon.tetheringId != null -> player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            vacuum.addPokemon(player, pokemon, pc.uuid) -> {
                // If the new Pokemon's DTO cannot be found, the pastured packet is skipped, but
                // the resync still happens.
                vacuum.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
                    PokemonPasturedPacket(it).sendToPlayer(player)
                }
                syncOpen(player, link, vacuum)
                player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now collecting nearby items."))
            }
            else -> player.method_43496(class_2561.method_43470("This Poke Vacuum is full."))
        }
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val vacuum = player.method_37908().method_8321(link.pos) as? PokeVacuumBlockEntity ?: return false
        // Ownership is checked per Pokemon. A refused request closes the screen instead of
        // removing anything.
        if (!vacuum.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        vacuum.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, vacuum)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val vacuum = player.method_37908().method_8321(link.pos) as? PokeVacuumBlockEntity ?: return false
        // Only the vacuum's owner may clear it, and only ids that storedPokemonIdsFor returns for
        // that player are removed. Each gets its own unpastured packet, followed by one resync.
        if (!vacuum.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        vacuum.storedPokemonIdsFor(player).forEach { pokemonId ->
            vacuum.removePokemon(pokemonId)
            PokemonUnpasturedPacket(pokemonId).sendToPlayer(player)
        }
        syncOpen(player, link, vacuum)
        return true
    }

    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // The conflict setting is ignored. The result is true only while the link points at a
        // vacuum.
        return player.method_37908().method_8321(link.pos) is PokeVacuumBlockEntity
    }
}
