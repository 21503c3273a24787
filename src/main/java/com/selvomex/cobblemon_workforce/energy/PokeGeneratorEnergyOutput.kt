/*
 * Holds optional platform hooks for pushing a generator's energy out and for invalidating it; both
 * calls do nothing until a platform assigns the hooks.
 */
package com.selvomex.cobblemon_workforce.energy

import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity

object PokeGeneratorEnergyOutput {
    var output: ((PokeGeneratorBlockEntity) -> Unit)? = null
    var invalidate: ((PokeGeneratorBlockEntity) -> Unit)? = null

    fun pushEnergy(generator: PokeGeneratorBlockEntity) {
        output?.invoke(generator)
    }

    fun invalidate(generator: PokeGeneratorBlockEntity) {
        invalidate?.invoke(generator)
    }
}
