// Stand-in for Cobblemon's CobblemonNetwork: records the packets sent to each player and hands
// client packets to their server handlers.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.SetPastureConflictPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpastureAllPokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket
import com.cobblemon.mod.common.net.serverhandling.pasture.PasturePokemonHandler
import com.cobblemon.mod.common.net.serverhandling.pasture.SetPastureConflictHandler
import com.cobblemon.mod.common.net.serverhandling.pasture.UnpastureAllPokemonHandler
import com.cobblemon.mod.common.net.serverhandling.pasture.UnpasturePokemonHandler
import java.util.UUID
import net.minecraft.class_3222

object CobblemonNetwork {
    private val sent = mutableMapOf<UUID, MutableList<NetworkPacket>>()

    fun sendPacket(player: class_3222, packet: NetworkPacket) {
        sent.getOrPut(player.method_5667()) { mutableListOf() } += packet
    }

    /** Every packet sent to this player so far, oldest first. */
    fun sentTo(player: class_3222): List<NetworkPacket> = sent[player.method_5667()].orEmpty().toList()

    fun clearSent() = sent.clear()

    /** The server receiving a packet from [player]'s client: its handler is called as Cobblemon does. */
    fun sendToServer(player: class_3222, packet: NetworkPacket) {
        val server = player.method_37908().method_8503() ?: error("${player.method_5667()} is not on a server")
        when (packet) {
            is PasturePokemonPacket -> PasturePokemonHandler.handle(packet, server, player)
            is UnpasturePokemonPacket -> UnpasturePokemonHandler.handle(packet, server, player)
            is UnpastureAllPokemonPacket -> UnpastureAllPokemonHandler.handle(packet, server, player)
            is SetPastureConflictPacket -> SetPastureConflictHandler.handle(packet, server, player)
            else -> error("No server handler for $packet")
        }
    }
}
