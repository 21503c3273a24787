// Stand-in for Cobblemon's ClientParty (the client's copy of the player's party).
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class ClientParty(val uuid: UUID, val pokemon: List<Pokemon>)
