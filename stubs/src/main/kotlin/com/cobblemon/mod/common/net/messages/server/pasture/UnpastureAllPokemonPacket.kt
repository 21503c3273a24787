// Stand-in for Cobblemon's UnpastureAllPokemonPacket (client to server: take all own Pokémon out).
package com.cobblemon.mod.common.net.messages.server.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket

class UnpastureAllPokemonPacket : NetworkPacket {
    override fun toString() = "UnpastureAllPokemonPacket"
}
