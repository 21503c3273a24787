/*
 * Boots the mod once through the NeoForge start and checks what that start sets up. The mod
 * constructor writes the config file and gives the generator an energy capability.
 * WorkforceItemStorage reaches a block's item handler that was registered through
 * RegisterCapabilitiesEvent. Both tests share the lazily built game, so whichever test reads it
 * first triggers the boot.
 */
package com.selvomex.cobblemon_workforce

import com.selvomex.cobblemon_workforce.inventory.WorkforceItemStorage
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
import net.neoforged.neoforge.items.IItemHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The NeoForge start (one JVM, booted once): the @Mod constructor, its capability listener, the item-storage hook. */
class NeoForgeStartTest {
    companion object {
        /**
         * Deleted just before the boot, so if the file exists afterwards, the mod constructor
         * wrote it.
         */
        private val configFile = Path.of("config", "cobblemon_workforce.properties")
        /**
         * Lazy, so the boot runs once per JVM on first access, right after the config file is
         * removed.
         */
        val game: TestGame by lazy {
            Files.deleteIfExists(configFile)
            TestGame("neoforge")
        }
    }

    @Test
    fun `the Mod constructor writes the config, registers the machines and the generator's energy capability`() {
        // Reading the property forces the lazy boot before the file is checked.
        val game = game
        assertTrue(Files.exists(configFile))
        val pos = BlockPos(0, 64, 0)
        assertTrue(game.place(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("cobblemon_workforce", "poke_generator")), pos))
        // A non-null result means the capability listener registered the generator's energy
        // storage for the WEST side.
        assertNotNull(game.level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.WEST))
    }

    /** Two slots of at most 16 items each. */
    private class SmallHandler : IItemHandler {
        val stacks = arrayOf(ItemStack.EMPTY, ItemStack.EMPTY)
        override fun getSlots() = stacks.size
        override fun getStackInSlot(slot: Int): ItemStack = stacks[slot]
        override fun getSlotLimit(slot: Int) = 16
        /**
         * Returns the stack whole when an occupied slot holds a different item. Otherwise it moves
         * up to 16 minus what the slot holds and returns a copy with the rest, leaving the
         * argument untouched. With simulate set, the slot is not written and only the remainder is
         * computed.
         */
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
        // The lambda ignores its arguments, so every smooth stone block exposes this one handler
        // from any side.
        RegisterCapabilitiesEvent().registerBlock(Capabilities.ItemHandler.BLOCK, { _, _, _, _, _ -> handler }, Blocks.SMOOTH_STONE)
        val pos = BlockPos(5, 64, 5)
        game.level.setBlock(pos, Blocks.SMOOTH_STONE.defaultBlockState(), 3)
        assertTrue(WorkforceItemStorage.hasSpace(game.level, pos, Direction.UP))

        val offered = ItemStack(Items.RAW_IRON, 40)
        // Of 40 raw iron, 16 go into each of the two slots, so 8 come back.
        assertEquals(8, WorkforceItemStorage.insert(game.level, pos, Direction.UP, offered).count)
        // The offered stack keeps its count because the remainder is a separate stack.
        assertEquals(40, offered.count)
        assertEquals(listOf(16, 16), handler.stacks.map { it.count })
        assertFalse(WorkforceItemStorage.hasSpace(game.level, pos, Direction.UP))
    }
}
