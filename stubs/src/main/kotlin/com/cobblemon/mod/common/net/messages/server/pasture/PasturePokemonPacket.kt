// Stand-in for Cobblemon's PasturePokemonPacket (client to server: put a PC Pokémon into the pasture).
package com.cobblemon.mod.common.net.messages.server.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket
import java.util.UUID

data class PasturePokemonPacket(val pokemonId: UUID, val pastureId: UUID) : NetworkPacket
