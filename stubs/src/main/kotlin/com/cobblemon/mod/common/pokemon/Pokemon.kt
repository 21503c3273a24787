// Stand-in for Cobblemon's Pokemon (one Pokémon: species, level, stats, status, friendship, tethering).
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_5250

class Pokemon(val species: Species, var level: Int = 1) {
    val uuid: UUID = UUID.randomUUID()
    val ivs = IVs()
    val evs = EVs()
    val friendship: Int = species.baseFriendship
    val aspects: Set<String> = emptySet()
    var status: PersistentStatusContainer? = null

    /** The pasture or machine link this Pokémon is tethered to, if any. */
    var tetheringId: UUID? = null

    /** The entity showing this Pokémon in the world, set when one is created. */
    var entity: PokemonEntity? = null

    private val heldItem: class_1799 = class_1799.field_8037

    val form: FormData get() = species.standardForm
    val types: Iterable<ElementalType> get() = form.types

    /** Hit points at full health: the usual formula from base HP, IV, EV and level. */
    val maxHealth: Int
        get() = (2 * (form.baseStats[Stats.HP] ?: 0) + ivs.getOrDefault(Stats.HP) + evs.getOrDefault(Stats.HP) / 4) * level / 100 + level + 10

    var currentHealth: Int = maxHealth

    fun isFainted(): Boolean = currentHealth <= 0

    fun getDisplayName(): class_5250 = class_2561.method_43470(species.name)

    fun heldItem(): class_1799 = heldItem

    override fun toString() = "${species.name} (lv $level, $uuid)"
}
