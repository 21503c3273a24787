/*
 * Runs the addon's startup in a fixed sequence: init loads the config, registers networking, runs
 * ModRegistry.init, logs a message, calls the block accessors' register, then subscribes a
 * listener to Cobblemon's capture event.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import com.selvomex.cobblemon_workforce.net.CobblemonWorkforceNetwork
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import net.minecraft.class_2561
import org.slf4j.LoggerFactory

object CobblemonWorkforce {
    const val MOD_ID = "cobblemon_workforce"
    private val logger = LoggerFactory.getLogger("CobblemonWorkforce")

    fun init() {

        CobblemonWorkforceConfig.load()

        CobblemonWorkforceNetwork.register()

        ModRegistry.init()

        logger.info("Meu Addon Cobblemon carregado!")

        CobblemonWorkforceBlocks.register()

        // Inscreve o listener para o evento de captura
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            val player = event.player
            val pokemon: Pokemon = event.pokemon
            // Sends the capturing player a chat text built by concatenation, so a caught Pikachu
            // yields "You caught: Pikachu"; this fires for every capture once init has run.
            player.method_43496(class_2561.method_43470("You caught: " + pokemon.species.name))
        }
    }
}
