/*
 * Tests the properties config that sits in the working folder. Starting a TestGame with no file
 * present writes one holding the defaults. CobblemonWorkforceConfig.load() reads the values back,
 * clamps out-of-range numbers without touching the file, treats booleans strictly, and replaces an
 * invalid value with its default while rewriting the file. Each test writes the file itself, and
 * removeFile() deletes it afterwards.
 */
package com.selvomex.cobblemon_workforce

import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** config/cobblemon_workforce.properties, relative to the working folder (the test-game folder under the build dir). */
class ConfigTest {
    /**
     * The path is relative, so it resolves against the working folder that every test class
     * shares.
     */
    private val file = Path.of("config", "cobblemon_workforce.properties")

    private fun write(vararg lines: String) {
        Files.createDirectories(file.parent)
        // Every line, the last one included, ends in "\n". This matches the default file's layout,
        // where each setting sits on its own line.
        Files.writeString(file, lines.joinToString("\n", postfix = "\n"))
    }

    /** The folder is shared by all test classes: leave no odd values for the next one. */
    @AfterEach
    fun removeFile() {
        Files.deleteIfExists(file)
    }

    @Test
    fun `a missing file is written with the defaults at start`() {
        Files.deleteIfExists(file)
        // Creating the game is enough: startup writes the file when it is missing.
        TestGame()
        val text = Files.readString(file)
        listOf(
            "max_output_per_side=1024", "generator_max_pokemon=6", "show_pokemon_outside=true", "pokemon_wander_range=6",
            "iv_bonus_percent_per_point=0.5", "ev_bonus_percent_per_4_points=0.25", "breeder_max_animals=32",
            "sleep_status_pauses_machines=true",
        ).forEach { assertTrue(text.contains("\n$it\n"), it) }
        assertTrue(text.startsWith("# Cobblemon WorkForce config\n# Maximum FE/RF"))
        assertEquals(1024, CobblemonWorkforceConfig.maxOutputPerSide)
        assertEquals(6, CobblemonWorkforceConfig.generatorMaxPokemon)
        assertTrue(CobblemonWorkforceConfig.showPokemonOutside)
    }

    @Test
    fun `values are read back, clamped, reset or read as false`() {
        val valid = arrayOf(
            "max_output_per_side=500", "generator_max_pokemon=3", "show_pokemon_outside=false", "pokemon_wander_range=10",
            "iv_bonus_percent_per_point=1.0", "ev_bonus_percent_per_4_points=0.5", "breeder_max_animals=12",
            "sleep_status_pauses_machines=false",
        )
        write(*valid)
        CobblemonWorkforceConfig.load()
        with(CobblemonWorkforceConfig) {
            assertEquals(500, maxOutputPerSide)
            assertEquals(3, generatorMaxPokemon)
            assertFalse(showPokemonOutside)
            assertEquals(10, pokemonWanderRange)
            assertEquals(1.0, ivBonusPercentPerPoint)
            assertEquals(0.5, evBonusPercentPer4Points)
            assertEquals(12, breederMaxAnimals)
            assertFalse(sleepStatusPausesMachines)
        }

        // Out of range: clamped, and the file is left as it was.
        val rest = valid.filterNot { it.startsWith("generator_max_pokemon") || it.startsWith("show_pokemon_outside") }
        // Both values are out of line. The 9 exceeds the allowed maximum, and "TRUE " has upper
        // case and a trailing space, yet it is expected to read as true.
        write(*(rest + "generator_max_pokemon=9" + "show_pokemon_outside=TRUE ").toTypedArray())
        val before = Files.readString(file)
        CobblemonWorkforceConfig.load()
        // 9 is clamped down to 6, the same value as the default.
        assertEquals(6, CobblemonWorkforceConfig.generatorMaxPokemon)
        assertTrue(CobblemonWorkforceConfig.showPokemonOutside)
        // The file is compared byte for byte with its earlier content, so clamping never triggers
        // a rewrite.
        assertEquals(before, Files.readString(file))

        // Anything but "true" reads as false.
        write(*(valid.filterNot { it.startsWith("show_pokemon_outside") } + "show_pokemon_outside=yes").toTypedArray())
        CobblemonWorkforceConfig.load()
        assertFalse(CobblemonWorkforceConfig.showPokemonOutside)

        // Zero output per side is invalid: the default is used and written back.
        write(*(valid.filterNot { it.startsWith("max_output_per_side") } + "max_output_per_side=0").toTypedArray())
        // The invalid 0 falls back to 1024. The rewrite keeps the other values read, such as
        // pokemon_wander_range=10, rather than resetting them.
        CobblemonWorkforceConfig.load()
        assertEquals(1024, CobblemonWorkforceConfig.maxOutputPerSide)
        val rewritten = Files.readAllLines(file)
        assertTrue("max_output_per_side=1024" in rewritten)
        assertTrue("pokemon_wander_range=10" in rewritten)
    }
}
