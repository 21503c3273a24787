// Stand-in for Cobblemon's Statuses (the persistent status the mod names).
package com.cobblemon.mod.common.api.pokemon.status

import com.cobblemon.mod.common.pokemon.status.PersistentStatus

object Statuses {
    val SLEEP = PersistentStatus("sleep")
}
