package com.selvomex.cobblemon_workforce

import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.PokeMinerBlock
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.energy.PokeGeneratorEnergyOutput
import com.selvomex.cobblemon_workforce.inventory.WorkforceItemStorage
import com.selvomex.cobblemon_workforce.neoforge.PokeGeneratorEnergyExporter
import com.selvomex.cobblemon_workforce.neoforge.WorkforceItemStorageAccess
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.energy.EnergyStorage
import net.neoforged.neoforge.items.IItemHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The NeoForge start (one JVM, booted once): the @Mod constructor, its capability listener, the item-storage hooks. */
class NeoForgeStartTest {
    companion object {
        private val configFile = Path.of("config", "cobblemon_workforce.properties")
        val game: TestGame by lazy {
            Files.deleteIfExists(configFile)
            TestGame("neoforge")
        }
    }

    @Test
    fun `the Mod constructor runs the common init, binds the hooks and registers the generator's energy capability`() {
        val game = game
        assertTrue(Files.exists(configFile))
        assertTrue(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("cobblemon_workforce", "poke_miner")) is PokeMinerBlock)
        assertEquals(WorkforceItemStorageAccess::insert, WorkforceItemStorage.platformInsert)
        assertEquals(WorkforceItemStorageAccess::hasSpace, WorkforceItemStorage.platformHasSpace)
        assertEquals(PokeGeneratorEnergyExporter::invalidate, PokeGeneratorEnergyOutput.invalidate)

        // A generator with 5000 FE beside a battery: the bound exporter offers max_output_per_side (1024).
        val pos = BlockPos(0, 64, 0)
        assertTrue(game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos))
        val generator = game.level.getBlockEntity(pos) as PokeGeneratorBlockEntity
        val battery = EnergyStorage(100_000, 100_000, 0)
        RegisterCapabilitiesEvent().registerBlock(Capabilities.EnergyStorage.BLOCK, { _, _, _, _, _ -> battery }, Blocks.STONE)
        game.level.setBlock(pos.relative(Direction.EAST), Blocks.STONE.defaultBlockState(), 3)
        generator.energyStored = 5000
        PokeGeneratorEnergyOutput.pushEnergy(generator)
        assertEquals(1024, battery.energyStored)

        // The generator's IEnergyStorage, registered by the RegisterCapabilitiesEvent listener: extract-only.
        val storage = game.level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.WEST)!!
        assertFalse(storage.canReceive())
        assertEquals(500, storage.extractEnergy(500, false))
        assertEquals(3476, generator.energyStored)
    }

    /** Two slots of at most 16 items each. */
    private class SmallHandler : IItemHandler {
        val stacks = arrayOf(ItemStack.EMPTY, ItemStack.EMPTY)
        override fun getSlots() = stacks.size
        override fun getStackInSlot(slot: Int): ItemStack = stacks[slot]
        override fun getSlotLimit(slot: Int) = 16
        override fun insertItem(slot: Int, stack: ItemStack, simulate: Boolean): ItemStack {
            val existing = stacks[slot]
            if (!existing.isEmpty && !ItemStack.isSameItemSameComponents(existing, stack)) return stack
            val moved = minOf(stack.count, 16 - existing.count)
            if (!simulate) stacks[slot] = stack.copy().apply { count = existing.count + moved }
            return stack.copy().apply { shrink(moved) }
        }
    }

    @Test
    fun `WorkforceItemStorage goes through the block's item handler`() {
        val game = game
        val handler = SmallHandler()
        RegisterCapabilitiesEvent().registerBlock(Capabilities.ItemHandler.BLOCK, { _, _, _, _, _ -> handler }, Blocks.SMOOTH_STONE)
        val pos = BlockPos(5, 64, 5)
        game.level.setBlock(pos, Blocks.SMOOTH_STONE.defaultBlockState(), 3)
        assertTrue(WorkforceItemStorage.hasSpace(game.level, pos, Direction.UP))

        val offered = ItemStack(Items.RAW_IRON, 40)
        assertEquals(8, WorkforceItemStorage.insert(game.level, pos, Direction.UP, offered).count)
        assertEquals(40, offered.count)
        assertEquals(listOf(16, 16), handler.stacks.map { it.count })
        assertFalse(WorkforceItemStorage.hasSpace(game.level, pos, Direction.UP))
    }
}
