// Stand-in for Cobblemon's Statuses (the persistent statuses).
package com.cobblemon.mod.common.api.pokemon.status

import com.cobblemon.mod.common.pokemon.status.PersistentStatus

object Statuses {
    val POISON = PersistentStatus("poison")
    val POISON_BADLY = PersistentStatus("poison_badly")
    val PARALYSIS = PersistentStatus("paralysis")
    val SLEEP = PersistentStatus("sleep")
    val FROZEN = PersistentStatus("frozen")
    val BURN = PersistentStatus("burn")
}
