// Stand-in for Cobblemon's PersistentStatusContainer (a Pokémon's current status).
package com.cobblemon.mod.common.pokemon.status

data class PersistentStatusContainer(val status: PersistentStatus, val secondsLeft: Int = 0)
