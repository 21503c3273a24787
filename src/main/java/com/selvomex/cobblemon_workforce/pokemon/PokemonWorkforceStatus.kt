package com.selvomex.cobblemon_workforce.pokemon

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import java.util.UUID
import net.minecraft.class_3218

/**
 * Pokemon-behavioural helpers.
 */
object PokemonWorkforceStatus {
    /**
     * Returns true when the slot's Pokemon is currently able to work a machine —
     * i.e. not asleep. Always true when the sleep-pause toggle is off.
     * A missing slot/Pokemon reads as asleep (paused).
     */
    fun isAwake(world: class_3218, pcId: UUID, pokemonId: UUID): Boolean {
        if (!CobblemonWorkforceConfig.sleepStatusPausesMachines) return true
        val pc = Cobblemon.storage.getPC(pcId, world.method_30349())
        // A Pokemon absent from this PC reads as asleep, pausing the machine.
        val pokemon = pc.get(pokemonId) ?: return false
        // A null status counts as awake; only the SLEEP status pauses work, so other statuses such
        // as paralysis leave the machine running.
        return pokemon.status?.status != Statuses.SLEEP
    }
}
