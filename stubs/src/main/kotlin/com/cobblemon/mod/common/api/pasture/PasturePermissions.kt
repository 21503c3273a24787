// Stand-in for Cobblemon's PasturePermissions (what a player may do at a pasture).
package com.cobblemon.mod.common.api.pasture

data class PasturePermissions(
    val canUnpastureOthers: Boolean,
    val canPasture: Boolean,
    val maxPokemon: Int,
)
