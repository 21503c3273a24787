// Stand-in for Cobblemon's Cobblemon object (its logger and Pokémon storage).
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.PokemonStoreManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object Cobblemon {
    @JvmField
    val LOGGER: Logger = LoggerFactory.getLogger("Cobblemon")

    val storage = PokemonStoreManager()
}
