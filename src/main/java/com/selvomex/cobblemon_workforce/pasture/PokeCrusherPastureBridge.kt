/*
 * Links the Poke Crusher block entity to Cobblemon's pasture screen in the same way as the breeder
 * bridge, but uses the crusher's slotLimit() as the screen's limit. open registers a PastureLink
 * at the crusher's position. Each handler finds that link by player, reads the block entity at its
 * position, and adds or removes Pokemon, returning false only when the link or crusher is missing.
 * Adding goes through a per-Pokemon slot check before addPokemon. Every change ends in syncOpen,
 * which resends the screen and re-registers the link with permissions recomputed from the crusher.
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
import com.selvomex.cobblemon_workforce.block.entity.PokeCrusherBlockEntity

import java.util.UUID

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeCrusherPastureBridge {
    /**
     * Each call makes a new random pasture id. The link is registered only if
     * class_2960.method_12829 yields a dimension; otherwise the handlers find no link and return
     * false.
     */
    fun open(player: class_3222, pos: class_2338, crusher: PokeCrusherBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val pastureId = UUID.randomUUID()
        val permissions = permissions(crusher)
        OpenPasturePacket(pc.uuid, pastureId, crusher.slotLimit(), crusher.toPastureDTOs(player), permissions).sendToPlayer(player)
        val dimension = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(player.method_5667(), PastureLink(pastureId, pc.uuid, dimension, pos, permissions))
    }

    /**
     * Reuses link.linkId and link.pcId so the client's pasture id keeps matching. slotLimit() and
     * canAddPokemon are read again on each call, so the resent screen and link reflect the crusher
     * after the latest add or remove.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, crusher: PokeCrusherBlockEntity) {
        val permissions = permissions(crusher)
        OpenPasturePacket(link.pcId, link.linkId, crusher.slotLimit(), crusher.toPastureDTOs(player), permissions).sendToPlayer(player)
        PastureLinkManager.createLink(
            player.method_5667(),
            PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions),
        )
    }

    /**
     * slotLimit() feeds both these permissions and the screen packet, so the two limits stay
     * equal.
     */
    private fun permissions(crusher: PokeCrusherBlockEntity) = PasturePermissions(
        false,
        crusher.canAddPokemon(),
        crusher.slotLimit(),
    )

    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        // Only a missing link or crusher returns false; every other outcome, rejections included,
        // returns true.
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A mismatched pasture id closes the client's screen.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        val crusher = player.method_37908().method_8321(link.pos) as? PokeCrusherBlockEntity ?: return false
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        // A Pokemon id absent from the linked PC is ignored without a message.
        val pokemon = pc.get(packet.pokemonId) ?: return true
        // Checks run in the order type, fainted, tethered, type slot, capacity. The first failing
        // check sends its message and ends handling.
        if (!crusher.accepts(pokemon)) {
            player.method_43496(class_2561.method_43470("Only Steel-type and Normal-type Pokemon can help this crusher."))
            return true
        }
        if (pokemon.isFainted()) {
            player.method_43496(class_2561.method_43470("Fainted Pokemon cannot power this crusher."))
            return true
        }
        if (pokemon.tetheringId != null) {
            player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            return true
        }
        // Unlike the breeder, the crusher runs a per-Pokemon canAddPokemon check before
        // addPokemon. A crusher with room overall can still refuse this Pokemon, and the message
        // names a type slot.
        if (!crusher.canAddPokemon(pokemon)) {
            player.method_43496(class_2561.method_43470("This Poke Crusher does not have an available slot for that Pokemon type."))
            return true
        }
        // A false from addPokemon is reported as a full crusher.
        if (!crusher.addPokemon(player, pokemon, pc.uuid)) {
            player.method_43496(class_2561.method_43470("This Poke Crusher is full."))
            return true
        }
        // The pastured packet uses the crusher's DTO for this uuid. If none matches, only syncOpen
        // updates the screen.
        crusher.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
            PokemonPasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, crusher)
        player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now crushing nearby ores."))
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val crusher = player.method_37908().method_8321(link.pos) as? PokeCrusherBlockEntity ?: return false
        // Removal needs ownsPokemon only, not a pasture id match; a failure closes the screen.
        if (!crusher.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        crusher.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, crusher)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val crusher = player.method_37908().method_8321(link.pos) as? PokeCrusherBlockEntity ?: return false
        // Needs isOwner, then removes each id storedPokemonIdsFor returns for this player, sending
        // one unpastured packet per id before the resync.
        if (!crusher.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        crusher.storedPokemonIdsFor(player).forEach {
            crusher.removePokemon(it)
            PokemonUnpasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, crusher)
        return true
    }

    // Conflict settings are not used here; the packet is only marked handled for crusher links.
    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        return player.method_37908().method_8321(link.pos) is PokeCrusherBlockEntity
    }
}
