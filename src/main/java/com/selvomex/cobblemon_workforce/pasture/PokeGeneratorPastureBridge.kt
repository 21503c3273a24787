/*
 * Lets a player assign Electric-type Pokemon from their PC to a PokeGeneratorBlockEntity through
 * Cobblemon's pasture screen. open sends the screen and stores a PastureLink for the player. Each
 * handler later looks that link up to find the generator at its stored position, applies the
 * request, and calls syncOpen to resend the screen and replace the link. Handlers return false
 * when there is no link or no generator at the linked position, and true once they have acted,
 * rejections included.
 */
package com.selvomex.cobblemon_workforce.pasture

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pasture.PastureLink
import com.cobblemon.mod.common.api.pasture.PastureLinkManager
import com.cobblemon.mod.common.api.pasture.PasturePermissions
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.net.messages.client.pasture.ClosePasturePacket
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket
import com.cobblemon.mod.common.net.messages.client.pasture.PokemonPasturedPacket
import com.cobblemon.mod.common.net.messages.client.pasture.PokemonUnpasturedPacket
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.SetPastureConflictPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpastureAllPokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity

import java.util.UUID

import kotlin.jvm.JvmStatic

import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PokeGeneratorPastureBridge {
    /**
     * Each call draws a new random pasture id, so handlePasturePokemon can spot packets from an
     * older screen. The screen is sent before the link is made. The link is created only when
     * dimensionId is non-null; otherwise the screen stays open with no link stored.
     */
    fun open(player: class_3222, pos: class_2338, generator: PokeGeneratorBlockEntity) {
        val pc = Cobblemon.storage.getPC(player)
        val pastureId = UUID.randomUUID()
        val slotLimit = generator.slotLimit()
        val permissions = PasturePermissions(false, generator.canAddPokemon(), slotLimit)
        OpenPasturePacket(pc.uuid, pastureId, slotLimit, generator.toPastureDTOs(player), permissions).sendToPlayer(player)

        val dimensionId = class_2960.method_12829(player.method_37908().method_40134().method_55840()) ?: return
        PastureLinkManager.createLink(player.method_5667(), PastureLink(pastureId, pc.uuid, dimensionId, pos, permissions))
    }

    @JvmStatic
    fun handlePasturePokemon(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // A pasture id that differs from the linked one belongs to an outdated screen, so the
        // client is told to close it and nothing is changed.
        if (link.linkId != packet.pastureId) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        // Fullness is checked before the Pokemon is loaded, and addPokemon can still refuse later
        // with the same message.
        val generator = player.method_37908().method_8321(link.pos) as? PokeGeneratorBlockEntity ?: return false
        if (!generator.canAddPokemon()) {
            player.method_43496(class_2561.method_43470("This Poke Power Generator is full."))
            return true
        }

        // The PC comes from the link's pcId, the same PC whose uuid the screen was opened with; an
        // id missing from it ends the request silently.
        val pc = Cobblemon.storage.getPC(link.pcId, player.method_56673())
        val pokemon = pc.get(packet.pokemonId) ?: return true
        // A Pokemon passes if any of its types is Electric, so an Electric/Flying one is accepted
        // and a pure Water one is refused.
        if (pokemon.types.none { it == ElementalTypes.ELECTRIC }) {
            player.method_43496(class_2561.method_43470("Only Electric-type Pokemon can power this generator."))
            return true
        }
        if (pokemon.isFainted()) {
            player.method_43496(class_2561.method_43470("Fainted Pokemon cannot power this generator."))
            return true
        }
        if (pokemon.tetheringId != null) {
            player.method_43496(class_2561.method_43470("That Pokemon is already assigned somewhere else."))
            return true
        }

        if (!generator.addPokemon(player, pokemon, pc.uuid)) {
            player.method_43496(class_2561.method_43470("This Poke Power Generator is full."))
            return true
        }

        // If the rebuilt DTO list lacks the new Pokemon, no pastured packet is sent, but syncOpen
        // still resends the whole list.
        generator.toPastureDTOs(player).firstOrNull { it.pokemonId == pokemon.uuid }?.let {
            PokemonPasturedPacket(it).sendToPlayer(player)
        }
        syncOpen(player, link, generator)
        player.method_43496(class_2561.method_43470("${pokemon.getDisplayName().string} is now producing ${generator.generationRate} RF/t from ${generator.powerStatName}."))
        return true
    }

    @JvmStatic
    fun handleUnpasturePokemon(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val generator = player.method_37908().method_8321(link.pos) as? PokeGeneratorBlockEntity ?: return false
        // Only an id the generator records as this player's can be removed; any other id closes
        // the screen and leaves storage untouched.
        if (!generator.ownsPokemon(player, packet.pokemonId)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        generator.removePokemon(packet.pokemonId)
        PokemonUnpasturedPacket(packet.pokemonId).sendToPlayer(player)
        syncOpen(player, link, generator)
        return true
    }

    @JvmStatic
    fun handleUnpastureAllPokemon(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        val generator = player.method_37908().method_8321(link.pos) as? PokeGeneratorBlockEntity ?: return false
        // Only the ids listed for this player are removed, each followed by its own unpastured
        // packet, with a single sync at the end.
        if (!generator.isOwner(player)) {
            ClosePasturePacket().sendToPlayer(player)
            return true
        }

        generator.storedPokemonIdsFor(player)
            .forEach { pokemonId ->
                generator.removePokemon(pokemonId)
                PokemonUnpasturedPacket(pokemonId).sendToPlayer(player)
            }
        syncOpen(player, link, generator)
        return true
    }

    @JvmStatic
    fun handleSetPastureConflict(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222): Boolean {
        val link = PastureLinkManager.getLinkByPlayer(player) ?: return false
        // No setting is changed; the result is true exactly when the linked position holds a
        // generator.
        return player.method_37908().method_8321(link.pos) is PokeGeneratorBlockEntity
    }

    /**
     * Keeps the link's pcId and linkId so the open screen stays valid, and recomputes permissions
     * from the changed generator. It also overwrites the player's link so later requests see the
     * new permissions.
     */
    private fun syncOpen(player: class_3222, link: PastureLink, generator: PokeGeneratorBlockEntity) {
        val slotLimit = generator.slotLimit()
        val permissions = PasturePermissions(false, generator.canAddPokemon(), slotLimit)
        OpenPasturePacket(link.pcId, link.linkId, slotLimit, generator.toPastureDTOs(player), permissions).sendToPlayer(player)
        PastureLinkManager.createLink(player.method_5667(), PastureLink(link.linkId, link.pcId, link.dimension, link.pos, permissions))
    }
}
