// Stand-in for Cobblemon's Stats (the six permanent stats).
package com.cobblemon.mod.common.api.pokemon.stats

enum class Stats : Stat {
    HP,
    ATTACK,
    DEFENCE,
    SPECIAL_ATTACK,
    SPECIAL_DEFENCE,
    SPEED,
}
