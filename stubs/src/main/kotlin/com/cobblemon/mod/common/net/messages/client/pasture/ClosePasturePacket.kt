// Stand-in for Cobblemon's ClosePasturePacket (server to client: close the pasture screen).
package com.cobblemon.mod.common.net.messages.client.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket

class ClosePasturePacket : NetworkPacket {
    override fun toString() = "ClosePasturePacket"
}
