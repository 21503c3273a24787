// Stand-in for Cobblemon's UnpasturePokemonPacket (client to server: take a Pokémon out of the pasture).
package com.cobblemon.mod.common.net.messages.server.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket
import java.util.UUID

data class UnpasturePokemonPacket(val pokemonId: UUID) : NetworkPacket
