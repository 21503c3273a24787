// Stand-in for Cobblemon's PasturePokemonHandler (the server's handling of PasturePokemonPacket for an ordinary pasture).
package com.cobblemon.mod.common.net.serverhandling.pasture

import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object PasturePokemonHandler {
    /** Packets that reached the ordinary pasture handling. */
    val handled = mutableListOf<PasturePokemonPacket>()

    fun handle(packet: PasturePokemonPacket, server: MinecraftServer, player: class_3222) {
        handled += packet
    }
}
