package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.energy.PokeGeneratorEnergyOutput
import com.selvomex.cobblemon_workforce.fabric.WorkforceItemStorageAccess
import com.selvomex.cobblemon_workforce.inventory.WorkforceItemStorage
import com.selvomex.cobblemon_workforce.net.CobblemonWorkforceNetwork
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction
import net.minecraft.class_1792
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import team.reborn.energy.api.EnergyStorage
import team.reborn.energy.api.base.SimpleEnergyStorage

/** The Fabric start (one JVM, booted once): what onInitialize sets up, the capture message, the machine tooltips. */
class FabricStartTest {
    companion object {
        private val configFile = Path.of("config", "cobblemon_workforce.properties")
        val game: TestGame by lazy {
            Files.deleteIfExists(configFile)
            TestGame()
        }
    }

    @Test
    fun `onInitialize sets up config, messages, registry, energy and item-storage hooks`() {
        val game = game
        assertTrue(Files.readString(configFile).contains("max_output_per_side=1024"))

        assertEquals("S2C cobblemon_workforce:open_poke_generator", CobblemonWorkforceNetwork.OPEN_POKE_GENERATOR.toString())
        assertEquals("C2S cobblemon_workforce:select_poke_generator_pokemon", CobblemonWorkforceNetwork.SELECT_POKE_GENERATOR_POKEMON.toString())

        fun ours(registry: Iterable<*>, key: (Any?) -> Any?) = registry.count { key(it).toString().startsWith("cobblemon_workforce:") }
        assertEquals(8, ours(BuiltInRegistries.BLOCK) { BuiltInRegistries.BLOCK.getKey(it as net.minecraft.class_2248) })
        assertEquals(8, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE) { BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(it as net.minecraft.class_2591<*>) })
        // A block item per machine, five upgrades, three dusts.
        assertEquals(16, ours(BuiltInRegistries.ITEM) { BuiltInRegistries.ITEM.getKey(it as class_1792) })

        // A generator with 5000 FE beside a battery: the bound exporter offers max_output_per_side (1024).
        val pos = BlockPos(0, 64, 0)
        assertTrue(game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos))
        val generator = game.level.getBlockEntity(pos) as PokeGeneratorBlockEntity
        val battery = SimpleEnergyStorage(100_000, 100_000, 0)
        EnergyStorage.SIDED.registerForBlocks({ _, _, _, _, _ -> battery }, Blocks.STONE)
        game.level.setBlock(pos.relative(Direction.EAST), Blocks.STONE.defaultBlockState(), 3)
        generator.energyStored = 5000
        PokeGeneratorEnergyOutput.pushEnergy(generator)
        assertEquals(1024, battery.amount)
        assertEquals(3976, generator.energyStored)

        // The generator's own storage, found through Team Reborn Energy's lookup: extract-only.
        val storage = EnergyStorage.SIDED.find(game.level, pos, Direction.WEST)!!
        assertFalse(storage.supportsInsertion())
        Transaction.openOuter().use { assertEquals(500, storage.extract(500, it)); it.commit() }
        assertEquals(3476, generator.energyStored)

        assertEquals(WorkforceItemStorageAccess::insert, WorkforceItemStorage.platformInsert)
        assertEquals(WorkforceItemStorageAccess::hasSpace, WorkforceItemStorage.platformHasSpace)
    }

    @Test
    fun `a capture tells the capturing player the species`() {
        val game = game
        val other = game.server.addPlayer("Misty")
        CobblemonEvents.POKEMON_CAPTURED.emit(PokemonCapturedEvent(game.pokemon("Pikachu", ElementalTypes.ELECTRIC), game.player))
        assertEquals(listOf("You caught: Pikachu"), game.chat().filter { it.startsWith("You caught") })
        assertEquals(emptyList<String>(), other.receivedMessages)
    }

    @Test
    fun `machine item tooltips list their work lines, the generator none`() {
        val game = game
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
        assertEquals(listOf("cobblemon_workforce:poke_generator"), tooltip(CobblemonWorkforceBlocks.POKE_GENERATOR))
    }
}
