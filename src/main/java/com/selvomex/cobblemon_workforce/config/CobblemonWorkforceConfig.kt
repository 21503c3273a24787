/*
 * Reads the mod's tuning values from a properties file under the config directory, creating the
 * file from a commented template when it is missing. The public values start at their defaults and
 * change only when load() runs. load() first ensures the file exists, then parses each key in
 * turn. An unparseable or missing key is replaced by its default in the loaded Properties and
 * marks the set as changed. The file is rewritten only if at least one key was replaced.
 */
package com.selvomex.cobblemon_workforce.config

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import org.slf4j.LoggerFactory

object CobblemonWorkforceConfig {
    private const val DEFAULT_MAX_OUTPUT_PER_SIDE = 1024
    private const val DEFAULT_GENERATOR_MAX_POKEMON = 6
    /**
     * Used as the upper bound when clamping generator_max_pokemon, so the default of 6 is also the
     * highest allowed value.
     */
    private const val ABSOLUTE_MAX_GENERATOR_POKEMON = 6
    private const val DEFAULT_SHOW_POKEMON_OUTSIDE = true
    private const val DEFAULT_POKEMON_WANDER_RANGE = 6
    private const val DEFAULT_IV_BONUS_PERCENT_PER_POINT = 0.5
    private const val DEFAULT_EV_BONUS_PERCENT_PER_4_POINTS = 0.25
    private const val DEFAULT_BREEDER_MAX_ANIMALS = 32
    private const val DEFAULT_SLEEP_STATUS_PAUSES_MACHINES = true
    private const val CONFIG_FILE_NAME = "cobblemon_workforce.properties"
    private const val MAX_OUTPUT_PER_SIDE_KEY = "max_output_per_side"
    private const val GENERATOR_MAX_POKEMON_KEY = "generator_max_pokemon"
    private const val SHOW_POKEMON_OUTSIDE_KEY = "show_pokemon_outside"
    private const val POKEMON_WANDER_RANGE_KEY = "pokemon_wander_range"
    private const val IV_BONUS_PERCENT_PER_POINT_KEY = "iv_bonus_percent_per_point"
    private const val EV_BONUS_PERCENT_PER_4_POINTS_KEY = "ev_bonus_percent_per_4_points"
    private const val BREEDER_MAX_ANIMALS_KEY = "breeder_max_animals"
    private const val SLEEP_STATUS_PAUSES_MACHINES_KEY = "sleep_status_pauses_machines"

    private val logger = LoggerFactory.getLogger("CobblemonWorkforceConfig")
    /**
     * A relative path, so it resolves against the process working directory rather than any
     * game-specific folder.
     */
    private val path: Path = Path.of("config", CONFIG_FILE_NAME)

    /**
     * The private setters mean only load() can change these values; callers that read before
     * load() see the defaults.
     */
    var maxOutputPerSide: Int = DEFAULT_MAX_OUTPUT_PER_SIDE
        private set
    var generatorMaxPokemon: Int = DEFAULT_GENERATOR_MAX_POKEMON
        private set
    var showPokemonOutside: Boolean = DEFAULT_SHOW_POKEMON_OUTSIDE
        private set
    var pokemonWanderRange: Int = DEFAULT_POKEMON_WANDER_RANGE
        private set
    var ivBonusPercentPerPoint: Double = DEFAULT_IV_BONUS_PERCENT_PER_POINT
        private set
    var evBonusPercentPer4Points: Double = DEFAULT_EV_BONUS_PERCENT_PER_4_POINTS
        private set
    var breederMaxAnimals: Int = DEFAULT_BREEDER_MAX_ANIMALS
        private set
    var sleepStatusPausesMachines: Boolean = DEFAULT_SLEEP_STATUS_PAUSES_MACHINES
        private set

    fun load() {
        ensureConfigExists()

        val properties = Properties()
        // The stream is closed by use() even if parsing throws.
        Files.newInputStream(path).use(properties::load)

        var changed = false

        val configuredMaxOutputPerSide = properties.getProperty(MAX_OUTPUT_PER_SIDE_KEY)?.toIntOrNull()
        // A value of zero or below, or one that is not an integer, falls back to the default. For
        // example, "0" or "abc" gives 1024 and writes 1024 back to the key.
        maxOutputPerSide = configuredMaxOutputPerSide
            ?.takeIf { it > 0 }
            ?: run {
                properties.setProperty(MAX_OUTPUT_PER_SIDE_KEY, DEFAULT_MAX_OUTPUT_PER_SIDE.toString())
                changed = true
                // Only this key and generator_max_pokemon log a warning when replaced; the other
                // keys are reset silently.
                logger.warn("Invalid or missing max_output_per_side in cobblemon_workforce.properties; using $DEFAULT_MAX_OUTPUT_PER_SIDE.")
                DEFAULT_MAX_OUTPUT_PER_SIDE
            }

        val configuredGeneratorMaxPokemon = properties.getProperty(GENERATOR_MAX_POKEMON_KEY)?.toIntOrNull()
        // In-range clamping does not count as a change. "9" becomes 6 and "0" becomes 1, but the
        // file keeps the original text because only missing or unparseable values set changed.
        generatorMaxPokemon = configuredGeneratorMaxPokemon
            ?.coerceIn(1, ABSOLUTE_MAX_GENERATOR_POKEMON)
            ?: run {
                properties.setProperty(GENERATOR_MAX_POKEMON_KEY, DEFAULT_GENERATOR_MAX_POKEMON.toString())
                changed = true
                logger.warn("Invalid or missing generator_max_pokemon in cobblemon_workforce.properties; using $DEFAULT_GENERATOR_MAX_POKEMON.")
                DEFAULT_GENERATOR_MAX_POKEMON
            }

        // Any present value other than a trimmed, case-insensitive "true" yields false, so "yes"
        // turns the option off; only a missing key restores the default.
        showPokemonOutside = properties.getProperty(SHOW_POKEMON_OUTSIDE_KEY)?.let { it.trim().lowercase() == "true" }
            ?: run {
                properties.setProperty(SHOW_POKEMON_OUTSIDE_KEY, DEFAULT_SHOW_POKEMON_OUTSIDE.toString())
                changed = true
                DEFAULT_SHOW_POKEMON_OUTSIDE
            }

        // This clamps to 1..32, so "50" gives 32; only a non-integer or missing value resets to 6.
        pokemonWanderRange = properties.getProperty(POKEMON_WANDER_RANGE_KEY)?.toIntOrNull()
            ?.coerceIn(1, 32)
            ?: run {
                properties.setProperty(POKEMON_WANDER_RANGE_KEY, DEFAULT_POKEMON_WANDER_RANGE.toString())
                changed = true
                DEFAULT_POKEMON_WANDER_RANGE
            }

        ivBonusPercentPerPoint = properties.getProperty(IV_BONUS_PERCENT_PER_POINT_KEY)?.toDoubleOrNull()
            ?.takeIf { it >= 0.0 }
            ?: run {
                properties.setProperty(IV_BONUS_PERCENT_PER_POINT_KEY, DEFAULT_IV_BONUS_PERCENT_PER_POINT.toString())
                changed = true
                DEFAULT_IV_BONUS_PERCENT_PER_POINT
            }

        evBonusPercentPer4Points = properties.getProperty(EV_BONUS_PERCENT_PER_4_POINTS_KEY)?.toDoubleOrNull()
            ?.takeIf { it >= 0.0 }
            ?: run {
                properties.setProperty(EV_BONUS_PERCENT_PER_4_POINTS_KEY, DEFAULT_EV_BONUS_PERCENT_PER_4_POINTS.toString())
                changed = true
                DEFAULT_EV_BONUS_PERCENT_PER_4_POINTS
            }

        // This clamps to 2..256, so "1" gives 2 and "1000" gives 256.
        breederMaxAnimals = properties.getProperty(BREEDER_MAX_ANIMALS_KEY)?.toIntOrNull()
            ?.coerceIn(2, 256)
            ?: run {
                properties.setProperty(BREEDER_MAX_ANIMALS_KEY, DEFAULT_BREEDER_MAX_ANIMALS.toString())
                changed = true
                DEFAULT_BREEDER_MAX_ANIMALS
            }

        // This is parsed the same way as show_pokemon_outside: anything but "true" means false.
        sleepStatusPausesMachines = properties.getProperty(SLEEP_STATUS_PAUSES_MACHINES_KEY)?.let { it.trim().lowercase() == "true" }
            ?: run {
                properties.setProperty(SLEEP_STATUS_PAUSES_MACHINES_KEY, DEFAULT_SLEEP_STATUS_PAUSES_MACHINES.toString())
                changed = true
                DEFAULT_SLEEP_STATUS_PAUSES_MACHINES
            }

        // store() rewrites the whole file from the Properties contents. The template's per-key
        // comments and key order are not kept, and a header plus a timestamp line are written
        // instead.
        if (changed) {
            Files.newOutputStream(path).use { output ->
                properties.store(output, "Cobblemon WorkForce config")
            }
        }
    }

    private fun ensureConfigExists() {
        // createDirectories does nothing if the directory already exists, so this is safe to
        // repeat on every load.
        Files.createDirectories(path.parent)
        // An existing file is never overwritten here; load() fills in any missing keys.
        if (Files.exists(path)) {
            return
        }

        // The keys and defaults come from the same constants that load() uses, so changing a
        // constant updates both. trimIndent removes the shared leading whitespace so each line
        // starts at column zero, and a final newline is appended.
        Files.writeString(
            path,
            """
            # Cobblemon WorkForce config
            # Maximum FE/RF the Poke Power Generator can push to each side every tick.
            $MAX_OUTPUT_PER_SIDE_KEY=$DEFAULT_MAX_OUTPUT_PER_SIDE
            # Maximum Pokemon inside one Poke Power Generator. Valid range: 1-6.
            $GENERATOR_MAX_POKEMON_KEY=$DEFAULT_GENERATOR_MAX_POKEMON
            # Whether to show the first Pokemon in the generator walking around outside the block.
            $SHOW_POKEMON_OUTSIDE_KEY=$DEFAULT_SHOW_POKEMON_OUTSIDE
            # How far the Pokemon can wander from the generator block (Manhattan distance).
            $POKEMON_WANDER_RANGE_KEY=$DEFAULT_POKEMON_WANDER_RANGE
            # Extra work power percent per IV point in the chosen stat. 0.5 means 31 IV = +15.5%.
            $IV_BONUS_PERCENT_PER_POINT_KEY=$DEFAULT_IV_BONUS_PERCENT_PER_POINT
            # Extra work power percent per 4 EV points in the chosen stat. 0.25 means 252 EV = +15.75%.
            $EV_BONUS_PERCENT_PER_4_POINTS_KEY=$DEFAULT_EV_BONUS_PERCENT_PER_4_POINTS
            # Maximum vanilla animals allowed in one Poke Breeder work area before it stops breeding more.
            $BREEDER_MAX_ANIMALS_KEY=$DEFAULT_BREEDER_MAX_ANIMALS
            # Whether Pokemon with the sleep status stop their assigned machines from working.
            $SLEEP_STATUS_PAUSES_MACHINES_KEY=$DEFAULT_SLEEP_STATUS_PAUSES_MACHINES
            """.trimIndent() + "\n",
        )
    }
}
