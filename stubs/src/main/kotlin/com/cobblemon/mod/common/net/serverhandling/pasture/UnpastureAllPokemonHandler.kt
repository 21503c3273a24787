// Stand-in for Cobblemon's UnpastureAllPokemonHandler (the server's handling of UnpastureAllPokemonPacket for an ordinary pasture).
package com.cobblemon.mod.common.net.serverhandling.pasture

import com.cobblemon.mod.common.net.messages.server.pasture.UnpastureAllPokemonPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object UnpastureAllPokemonHandler {
    /** Packets that reached the ordinary pasture handling. */
    val handled = mutableListOf<UnpastureAllPokemonPacket>()

    fun handle(packet: UnpastureAllPokemonPacket, server: MinecraftServer, player: class_3222) {
        handled += packet
    }
}
