// Stand-in for Cobblemon's SetPastureConflictHandler (the server's handling of SetPastureConflictPacket for an ordinary pasture).
package com.cobblemon.mod.common.net.serverhandling.pasture

import com.cobblemon.mod.common.net.messages.server.pasture.SetPastureConflictPacket
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object SetPastureConflictHandler {
    /** Packets that reached the ordinary pasture handling. */
    val handled = mutableListOf<SetPastureConflictPacket>()

    fun handle(packet: SetPastureConflictPacket, server: MinecraftServer, player: class_3222) {
        handled += packet
    }
}
