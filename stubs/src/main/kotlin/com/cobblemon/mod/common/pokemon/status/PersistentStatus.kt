// Stand-in for Cobblemon's PersistentStatus (a status that stays out of battle, e.g. sleep).
package com.cobblemon.mod.common.pokemon.status

class PersistentStatus(val name: String) {
    override fun toString() = name
}
