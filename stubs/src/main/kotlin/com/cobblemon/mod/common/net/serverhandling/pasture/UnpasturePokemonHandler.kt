// Stand-in for Cobblemon's UnpasturePokemonHandler (the server's handling of UnpasturePokemonPacket for an ordinary pasture).
package com.cobblemon.mod.common.net.serverhandling.pasture

import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object UnpasturePokemonHandler {
    /** Packets that reached the ordinary pasture handling. */
    val handled = mutableListOf<UnpasturePokemonPacket>()

    fun handle(packet: UnpasturePokemonPacket, server: MinecraftServer, player: class_3222) {
        handled += packet
    }
}
