/*
 * Connects the Cobblemon pasture screen to a PokeMinerBlockEntity. open sends an OpenPasturePacket
 * and registers a PastureLink for the player. Each handler then finds that link, looks up the
 * block entity at its position and acts on the miner. After any change goes through, syncOpen
 * sends the whole screen again with fresh permissions. A handler returns false when there is no
 * link or the block is not a miner. It returns true once the packet is dealt with here, even if
 * the request was refused.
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
import com.selvomex.cobblemon_workforce.block.entity.PokeMinerBlockEntity

import java.util.UUID

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeMinerPastureBridge {
    /**
     * Each call makes a new random link id. The same id goes into the packet and into the link, so
     * later packets can be matched to this screen. The link stores the dimension id and position,
     * which every handler uses to find the miner again.
     */
    fun open(player: class_3222, pos: class_2338, miner: PokeMinerBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val linkId = UUID.randomUUID()
        val permissions = permissions(miner)
        OpenPasturePacket(pc.uuid, linkId, miner.slotLimit(), miner.toPastureDTOs(player), permissions).sendToPlayer(player)
        val dimension = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(player.method_5667(), PastureLink(linkId, pc.uuid, dimension, pos, permissions))
    }

    /**
     * Reuses the link's id, PC id, dimension and position, so packet.pastureId from the open
     * screen still matches in handlePasturePokemon. Only the DTO list and the permissions are
     * rebuilt from the miner's current state.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, miner: PokeMinerBlockEntity) {
        val permissions = permissions(miner)
        OpenPasturePacket(link.pcId, link.linkId, miner.slotLimit(), miner.toPastureDTOs(player), permissions).sendToPlayer(player)
        PastureLinkManager.createLink(player.method_5667(), PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions))
    }

    /**
     * Built fresh each time, so the second value shows whether the miner has room right now. The
     * third value is the miner's slotLimit. The first value is always false here.
     */
    private fun permissions(miner: PokeMinerBlockEntity) = PasturePermissions(
        false,
        miner.canAddPokemon(),
        miner.slotLimit(),
    )

    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        // A packet for a different pasture id than the player's current link closes the screen and
        // is consumed without changing anything.
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        val miner = player.method_37908().method_8321(link.pos) as? PokeMinerBlockEntity ?: return false
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        // A Pokemon id that is not in the link's PC is consumed silently.
        val pokemon = pc.get(packet.pokemonId) ?: return true

        // The checks run in order and only the first failing one is reported. For example, a
        // fainted Pokemon of an unaccepted type gets the type message. The general accepts check
        // comes before the per-type slot check. If addPokemon returns false after every check has
        // passed, the player sees the full message.
        when {
            !miner.accepts(pokemon) -> player.method_43496(class_2561.method_43470("Only Rock-type, Normal-type, Water-type, and Fire-type Pokemon can help this miner."))
            pokemon.isFainted() -> player.method_43496(class_2561.method_43470("Fainted Pokemon cannot power this miner."))
            pokemon.tetheringId != null -> player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            !miner.canAddPokemon(pokemon) -> player.method_43496(class_2561.method_43470("This Poke Miner does not have an available slot for that Pokemon type."))
            miner.addPokemon(player, pokemon, pc.uuid) -> {
                // Finds the new Pokemon's DTO by uuid. If none is found, no pastured packet is
                // sent, but the full resync still runs.
                miner.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
                    PokemonPasturedPacket(it).sendToPlayer(player)
                }
                syncOpen(player, link, miner)
                player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now mining nearby stone."))
            }
            else -> player.method_43496(class_2561.method_43470("This Poke Miner is full."))
        }
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val miner = player.method_37908().method_8321(link.pos) as? PokeMinerBlockEntity ?: return false
        // Removal is checked per Pokemon, so a player can only take out Pokemon the miner records
        // as theirs. A refused request closes the screen.
        if (!miner.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        miner.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, miner)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val miner = player.method_37908().method_8321(link.pos) as? PokeMinerBlockEntity ?: return false
        // Requires ownership of the miner itself. storedPokemonIdsFor then limits removal to this
        // player's Pokemon, with one unpastured packet for each. An empty list still ends in a
        // single resync.
        if (!miner.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }
        miner.storedPokemonIdsFor(player).forEach { pokemonId ->
            miner.removePokemon(pokemonId)
            PokemonUnpasturedPacket(pokemonId).sendToPlayer(player)
        }
        syncOpen(player, link, miner)
        return true
    }

    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // The conflict setting is not applied. The result is true only when the link points at a
        // miner.
        return player.method_37908().method_8321(link.pos) is PokeMinerBlockEntity
    }
}
