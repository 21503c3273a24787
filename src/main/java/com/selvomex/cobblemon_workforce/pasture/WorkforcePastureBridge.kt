/*
 * Lets block entities that implement WorkforcePastureHost use Cobblemon's pasture screen and
 * packets. open sends the screen with a fresh link id and registers a PastureLink for the player
 * at that block position. Each handler finds that link by player, casts the block entity at the
 * link's position to the host, and acts on it. Successful changes end with syncOpen, which resends
 * the screen and replaces the link with recalculated permissions. Handlers return false when no
 * link or host is found, and true once the packet is dealt with here, including rejections.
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
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

object WorkforcePastureBridge {
    fun open(player: ServerPlayer, pos: BlockPos, host: WorkforcePastureHost) {
        val pc = Cobblemon.storage.getPC(player)
        // A new random id is made on every open, so a packet carrying an older pastureId fails the
        // check in handlePasturePokemon.
        val linkId = UUID.randomUUID()
        val permissions = permissions(host)
        OpenPasturePacket(
            pc.uuid,
            linkId,
            host.slotLimit(),
            host.toPastureDTOs(player),
            permissions
        ).sendToPlayer(player)

        // The screen has already been sent, but if the dimension name does not parse, no link is
        // registered for this opening.
        val dimension = ResourceLocation.tryParse(player.level().dimensionTypeRegistration().registeredName) ?: return
        PastureLinkManager.createLink(player.uuid, PastureLink(linkId, pc.uuid, dimension, pos, permissions))
    }

    // Resends the pasture screen and refreshes the player's link with current permissions.
    private fun syncOpen(player: ServerPlayer, link: PastureLink, host: WorkforcePastureHost) {
        val permissions = permissions(host)
        OpenPasturePacket(
            link.pcId,
            link.linkId,
            host.slotLimit(),
            host.toPastureDTOs(player),
            permissions
        ).sendToPlayer(player)
        // Link id, PC id, dimension and position are copied unchanged so the client's open screen
        // still matches; only permissions are recomputed.
        PastureLinkManager.createLink(player.uuid, PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions))
    }

    private fun permissions(host: WorkforcePastureHost): PasturePermissions {
        // Permissions follow the host's current state: its general canAddPokemon result and its
        // slot limit.
        return PasturePermissions(false, host.canAddPokemon(), host.slotLimit())
    }

    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: ServerPlayer): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A packet for a different link id closes the client's screen and is treated as handled.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        val host = player.level().getBlockEntity(link.pos) as? WorkforcePastureHost ?: return false
        val pc = Cobblemon.storage.getPC(link.pcId, player.registryAccess())
        // An id not found in the linked PC is ignored, but the packet still counts as handled.
        val pokemon = pc.get(packet.pokemonId) ?: return true

        // Checks run in order: type, fainted, already tethered, then the per-Pokemon slot check.
        // The first failure sends its message and stops with nothing changed.
        if (!host.accepts(pokemon)) {
            player.sendSystemMessage(Component.literal(host.wrongTypeMessage))
            return true
        }
        if (pokemon.isFainted()) {
            player.sendSystemMessage(Component.literal("Fainted Pokemon cannot power this ${host.pastureDisplayName}."))
            return true
        }
        if (pokemon.tetheringId != null) {
            player.sendSystemMessage(Component.literal("That Pokemon is already assigned somewhere else."))
            return true
        }
        if (!host.canAddPokemon(pokemon)) {
            player.sendSystemMessage(Component.literal(host.slotUnavailableMessage))
            return true
        }
        // addPokemon can still refuse after every check passes; that refusal is reported as full.
        if (!host.addPokemon(player, pokemon, pc.uuid)) {
            player.sendSystemMessage(Component.literal("This ${host.pastureDisplayName} is full."))
            return true
        }

        // The pastured packet is sent only if the host's DTO list now contains this Pokemon.
        host.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
            PokemonPasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, host)
        player.sendSystemMessage(Component.literal(host.onPasturedMessage(pokemon)))
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: ServerPlayer): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val host = player.level().getBlockEntity(link.pos) as? WorkforcePastureHost ?: return false
        // Ownership is checked per Pokemon; a failed check closes the screen instead of removing
        // anything.
        if (!host.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        // The result of removePokemon is not checked, so the unpastured packet and resync are sent
        // either way.
        host.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, host)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: ServerPlayer): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val host = player.level().getBlockEntity(link.pos) as? WorkforcePastureHost ?: return false
        // This handler checks ownership of the whole host, unlike the per-Pokemon check used for
        // single removal.
        if (!host.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        // Only ids the host stores for this player are removed, each with its own packet, followed
        // by one resync.
        host.storedPokemonIdsFor(player).forEach { id ->
            host.removePokemon(id)
            PokemonUnpasturedPacket(id).sendToPlayer(player)
        }
        syncOpen(player, link, host)
        return true
    }

    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: ServerPlayer): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // Nothing is changed here; the packet counts as handled only when the link points at a
        // host.
        return player.level().getBlockEntity(link.pos) is WorkforcePastureHost
    }
}
