// Stand-in for Cobblemon's PokemonPasturedPacket (server to client: a Pokémon was added to the pasture).
package com.cobblemon.mod.common.net.messages.client.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket

data class PokemonPasturedPacket(val pasturePokemonDataDTO: OpenPasturePacket.PasturePokemonDataDTO) : NetworkPacket
