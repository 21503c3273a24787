/*
 * Checks what the Fabric start sets up, using a single TestGame held lazily in the companion
 * object. The config file is deleted and the game booted once, on the first access to game, and
 * all three tests then share that world, its players and its chat. The tests cover the written
 * config file, a machine reachable by its registry id together with its energy lookup, the capture
 * message sent only to the capturing player, and the tooltip lines of two machines.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_1792
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import team.reborn.energy.api.EnergyStorage

/** The Fabric start (one JVM, booted once): what onInitialize sets up, the capture message, the machine tooltips. */
class FabricStartTest {
    companion object {
        private val configFile = Path.of("config", "cobblemon_workforce.properties")
        /**
         * by lazy means the boot happens inside whichever test runs first, not when the class
         * loads.
         */
        val game: TestGame by lazy {
            Files.deleteIfExists(configFile)
            TestGame()
        }
    }

    @Test
    fun `onInitialize writes the config, registers the machines and Team Reborn Energy's lookup`() {
        // Reading game here forces the boot before the config file is read.
        val game = game
        assertTrue(Files.readString(configFile).contains("max_output_per_side=1024"))
        val pos = BlockPos(0, 64, 0)
        // The block is looked up by namespace and path, which proves it was registered under that
        // id. place() returning true means it was actually set in the world.
        assertTrue(game.place(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("cobblemon_workforce", "poke_generator")), pos))
        // A non-null storage on the west face shows that placing the generator also exposes it
        // through the sided energy lookup.
        assertNotNull(EnergyStorage.SIDED.find(game.level, pos, Direction.WEST))
    }

    @Test
    fun `a capture tells the capturing player the species`() {
        val game = game
        // A second player is added to check that the message is not broadcast to everyone.
        val other = game.server.addPlayer("Misty")
        CobblemonEvents.POKEMON_CAPTURED.emit(PokemonCapturedEvent(game.pokemon("Pikachu", ElementalTypes.ELECTRIC), game.player))
        // Only lines starting "You caught" are kept, so other chat from the shared game does not
        // affect the check.
        assertEquals(listOf("You caught: Pikachu"), game.chat().filter { it.startsWith("You caught") })
        assertEquals(emptyList<String>(), other.receivedMessages)
    }

    @Test
    fun `machine item tooltips list their work lines, the generator none`() {
        val game = game
        // The tooltip is built with an empty context and the normal (non-advanced) flag, and each
        // line is read as plain text.
        fun tooltip(block: net.minecraft.class_2248) =
            ItemStack(block).getTooltipLines(class_1792.class_9635.EMPTY, game.player, TooltipFlag.NORMAL).map { it.string }
        assertEquals(
            listOf(
                "cobblemon_workforce:poke_miner",
                "1. Rock: Mines stone, deepslate, and netherrack/obsidian (Lv. 80+).",
                "2. Normal: Collects ores and stone into adjacent chests.",
                "3. Water + Fire: Regenerate mined stone right after breaking (level-gated).",
            ),
            tooltip(CobblemonWorkforceBlocks.POKE_MINER),
        )
        // The generator's tooltip is only its name line, with no numbered work lines.
        assertEquals(listOf("cobblemon_workforce:poke_generator"), tooltip(CobblemonWorkforceBlocks.POKE_GENERATOR))
    }
}
