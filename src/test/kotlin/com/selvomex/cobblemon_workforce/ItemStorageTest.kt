/*
 * Tests WorkforceItemStorage.insert and hasSpace against two kinds of neighbour. First, a Fabric
 * ItemStorage.SIDED provider is registered on smooth stone, backed by the Bin class. This checks
 * that insertion goes through a committed transaction and that the leftover comes back as a new
 * stack while the offered one keeps its count. The remaining tests use a vanilla chest and
 * furnace. They cover slot order, merging into matching stacks, per-item stack limits,
 * face-specific slots of a worldly container, and a position with no container. insert returns the
 * remainder, and hasSpace takes no item argument.
 */
package com.selvomex.cobblemon_workforce

import com.selvomex.cobblemon_workforce.inventory.WorkforceItemStorage
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant
import net.fabricmc.fabric.api.transfer.v1.storage.Storage
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.Container
import net.minecraft.class_1792
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** WorkforceItemStorage on the Fabric start: the ItemStorage.SIDED hook, then the vanilla container path. */
class ItemStorageTest {
    private val game = TestGame()
    private val level = game.level

    /** One view of up to 40 items of one kind; changes roll back unless the transaction commits. */
    private class Bin : SnapshotParticipant<Long>(), Storage<ItemVariant>, StorageView<ItemVariant> {
        /**
         * The amount held; this is the only value the snapshot saves and restores.
         */
        var stored = 0L
        var variant: ItemVariant? = null
        override fun createSnapshot() = stored
        /**
         * When a transaction aborts, the amount saved at its start is put back.
         */
        override fun readSnapshot(snapshot: Long) { stored = snapshot }
        override fun insert(resource: ItemVariant, maxAmount: Long, transaction: TransactionContext): Long {
            // From empty, an offer of 64 moves 40; once the amount reaches 40, any offer moves 0.
            val moved = minOf(maxAmount, 40 - stored)
            // updateSnapshots runs before the mutation so an abort can roll it back; the variant
            // is set only when something actually moved.
            if (moved > 0) { updateSnapshots(transaction); stored += moved; variant = resource }
            return moved
        }
        /**
         * The bin never gives anything back.
         */
        override fun extract(resource: ItemVariant, maxAmount: Long, transaction: TransactionContext) = 0L
        /**
         * The bin is its own single view.
         */
        override fun iterator() = mutableListOf<StorageView<ItemVariant>>(this).iterator()
        override fun getResource() = variant
        override fun getAmount() = stored
        override fun getCapacity() = 40L
    }

    @Test
    fun `a Fabric item storage takes what fits inside a committed transaction`() {
        val bin = Bin()
        // The provider ignores the position, so every smooth stone block maps to this one bin.
        ItemStorage.SIDED.registerForBlocks({ _, _, _, _, _ -> bin }, Blocks.SMOOTH_STONE)
        val pos = BlockPos(3, 64, 3)
        level.setBlock(pos, Blocks.SMOOTH_STONE.defaultBlockState(), 3)
        // An empty bin counts as space.
        assertTrue(WorkforceItemStorage.hasSpace(level, pos, Direction.UP))

        val offered = ItemStack(Items.RAW_IRON, 64)
        val remainder = WorkforceItemStorage.insert(level, pos, Direction.UP, offered)
        // 64 offered, 40 taken, 24 returned.
        assertEquals(24, remainder.count)
        // The offered stack keeps its count; the leftover is a separate stack.
        assertEquals(64, offered.count)
        assertEquals(40L, bin.stored)
        assertTrue(bin.variant!!.matches(offered))
        // At 40 of 40 there is no space, and an offer of 10 comes back whole.
        assertFalse(WorkforceItemStorage.hasSpace(level, pos, Direction.UP))
        assertEquals(10, WorkforceItemStorage.insert(level, pos, Direction.UP, ItemStack(Items.RAW_IRON, 10)).count)
    }

    private fun chest(pos: BlockPos): Container {
        // The assertion makes sure the chest was actually placed before its block entity is cast.
        assertTrue(game.place(Blocks.CHEST, pos))
        return level.getBlockEntity(pos) as Container
    }

    @Test
    fun `the container path fills slots in order up to the stack limits`() {
        val chest = chest(BlockPos(0, 64, 0))
        assertTrue(WorkforceItemStorage.insert(level, BlockPos(0, 64, 0), Direction.UP, ItemStack(Items.RAW_IRON, 100)).isEmpty)
        // 100 raw iron fills slot 0 to 64 and puts the remaining 36 in slot 1.
        assertEquals(listOf(64, 36, 0), (0..2).map { chest.getItem(it).count })

        // Merging tops up a matching stack first; an item stacking to 16 fills 16 per slot.
        WorkforceItemStorage.insert(level, BlockPos(0, 64, 0), Direction.UP, ItemStack(Items.RAW_IRON, 30))
        // Of the 30, 28 top slot 1 up from 36 to 64 and the last 2 start slot 2.
        assertEquals(listOf(64, 64, 2), (0..2).map { chest.getItem(it).count })
        // This value is built with stacksTo(16), so 20 of it split 16 + 4 across the next two
        // slots.
        val pearl = class_1792(class_1792.class_1793().stacksTo(16))
        WorkforceItemStorage.insert(level, BlockPos(0, 64, 0), Direction.UP, ItemStack(pearl, 20))
        assertEquals(listOf(pearl, pearl), (3..4).map { chest.getItem(it).item })
        assertEquals(listOf(16, 4), (3..4).map { chest.getItem(it).count })

        // A full chest gives the whole stack back and has no space; one slot below its limit counts as space.
        val full = chest(BlockPos(2, 64, 0))
        // All 27 slots hold 64 coal.
        repeat(27) { full.setItem(it, ItemStack(Items.COAL, 64)) }
        assertEquals(5, WorkforceItemStorage.insert(level, BlockPos(2, 64, 0), Direction.UP, ItemStack(Items.RAW_IRON, 5)).count)
        assertFalse(WorkforceItemStorage.hasSpace(level, BlockPos(2, 64, 0), Direction.UP))
        // hasSpace takes no item, so room for one more coal counts as space even though raw iron
        // would not fit there.
        full.setItem(26, ItemStack(Items.COAL, 63))
        assertTrue(WorkforceItemStorage.hasSpace(level, BlockPos(2, 64, 0), Direction.UP))
    }

    @Test
    fun `a worldly container offers only the face's slots, and no container takes nothing`() {
        val pos = BlockPos(0, 64, 4)
        assertTrue(game.place(Blocks.FURNACE, pos))
        val furnace = level.getBlockEntity(pos) as Container
        // Top: input slot. Sides: fuel slot only, so raw iron comes back and coal goes in.
        // Bottom: result (never placeable) then fuel.
        assertTrue(WorkforceItemStorage.insert(level, pos, Direction.UP, ItemStack(Items.RAW_IRON, 3)).isEmpty)
        assertEquals(3, WorkforceItemStorage.insert(level, pos, Direction.NORTH, ItemStack(Items.RAW_IRON, 3)).count)
        assertTrue(WorkforceItemStorage.insert(level, pos, Direction.NORTH, ItemStack(Items.COAL, 2)).isEmpty)
        assertTrue(WorkforceItemStorage.insert(level, pos, Direction.DOWN, ItemStack(Items.COAL, 2)).isEmpty)
        // Slot 0 holds the 3 iron from the top, slot 1 the 2 + 2 coal from the side and the
        // bottom, and slot 2 stays empty.
        assertEquals(listOf(3, 4, 0), (0..2).map { furnace.getItem(it).count })

        // Nothing is placed at this position, so there is no container there.
        val air = BlockPos(0, 70, 0)
        val offered = ItemStack(Items.COAL, 7)
        val back = WorkforceItemStorage.insert(level, air, Direction.UP, offered)
        // A new stack is returned rather than the offered one, so changing one leaves the other as
        // it is.
        assertNotSame(offered, back)
        assertEquals(7, back.count)
        assertFalse(WorkforceItemStorage.hasSpace(level, air, Direction.UP))
    }
}
