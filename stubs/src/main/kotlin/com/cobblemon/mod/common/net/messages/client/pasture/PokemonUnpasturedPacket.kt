// Stand-in for Cobblemon's PokemonUnpasturedPacket (server to client: a Pokémon left the pasture).
package com.cobblemon.mod.common.net.messages.client.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket
import java.util.UUID

data class PokemonUnpasturedPacket(val pokemonId: UUID) : NetworkPacket
