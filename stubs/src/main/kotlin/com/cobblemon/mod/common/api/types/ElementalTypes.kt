// Stand-in for Cobblemon's ElementalTypes (the types the mod names).
package com.cobblemon.mod.common.api.types

/**
 * Only nine of Cobblemon's eighteen types exist in this stub.
 */
object ElementalTypes {
    val NORMAL = ElementalType("normal")
    val FIRE = ElementalType("fire")
    val WATER = ElementalType("water")
    val GRASS = ElementalType("grass")
    val ELECTRIC = ElementalType("electric")
    val FIGHTING = ElementalType("fighting")
    val ROCK = ElementalType("rock")
    val STEEL = ElementalType("steel")
    val FAIRY = ElementalType("fairy")
}
