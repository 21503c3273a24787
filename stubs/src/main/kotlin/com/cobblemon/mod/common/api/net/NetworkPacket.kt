// Stand-in for Cobblemon's NetworkPacket (a packet; sending to a player is recorded by CobblemonNetwork).
package com.cobblemon.mod.common.api.net

import com.cobblemon.mod.common.CobblemonNetwork
import net.minecraft.class_3222

interface NetworkPacket {
    fun sendToPlayer(player: class_3222) = CobblemonNetwork.sendPacket(player, this)
}
