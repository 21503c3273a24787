/*
 * Registers the mod's two message types on one channel: a server-to-client message that opens the
 * generator screen and a client-to-server message that assigns a Pokemon. register must run before
 * either property is read, because both are lateinit.
 */
package com.selvomex.cobblemon_workforce.net

import dev.architectury.networking.simple.MessageType
import dev.architectury.networking.simple.SimpleNetworkManager

object CobblemonWorkforceNetwork {
    private val NETWORK = SimpleNetworkManager.create("cobblemon_workforce")

    lateinit var OPEN_POKE_GENERATOR: MessageType
        private set
    lateinit var SELECT_POKE_GENERATOR_POKEMON: MessageType
        private set

    fun register() {
        OPEN_POKE_GENERATOR = NETWORK.registerS2C("open_poke_generator", ::OpenPokeGeneratorMessage)
        SELECT_POKE_GENERATOR_POKEMON = NETWORK.registerC2S("select_poke_generator_pokemon", ::SelectPokeGeneratorPokemonMessage)
    }
}
