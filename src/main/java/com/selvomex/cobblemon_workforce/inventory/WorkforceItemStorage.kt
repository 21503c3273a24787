/*
 * Puts item stacks into the block at a position through a given face, and reports whether that
 * block can take more. Both entry points first ask an optional platform hook, and any non-null
 * answer from it wins. Otherwise they fall back to a vanilla Container at that position and
 * respect the per-face slots of a WorldlyContainer. Insertion works on copies, so the caller's
 * stack is left untouched and the part that did not fit is returned.
 */
package com.selvomex.cobblemon_workforce.inventory

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.Container
import net.minecraft.world.WorldlyContainer
import net.minecraft.world.item.ItemStack

object WorkforceItemStorage {
    /**
     * The hook gets a copy and returns the leftover stack, or returns null to defer to the
     * Container path.
     */
    var platformInsert: ((ServerLevel, BlockPos, Direction, ItemStack) -> ItemStack?)? = null
    /**
     * A null result likewise falls through to the Container check.
     */
    var platformHasSpace: ((ServerLevel, BlockPos, Direction) -> Boolean?)? = null

    fun insert(level: ServerLevel, pos: BlockPos, face: Direction, stack: ItemStack): ItemStack {
        if (stack.isEmpty) return ItemStack.EMPTY
        platformInsert?.invoke(level, pos, face, stack.copy())?.let { return it }
        // With no Container at the position, the whole stack comes back as leftover.
        val container = level.getBlockEntity(pos) as? Container ?: return stack.copy()
        return insertIntoContainer(container, stack, face)
    }

    fun hasSpace(level: ServerLevel, pos: BlockPos, face: Direction): Boolean {
        platformHasSpace?.invoke(level, pos, face)?.let { return it }
        val container = level.getBlockEntity(pos) as? Container ?: return false
        return slots(container, face).any { slot ->
            val existing = container.getItem(slot)
            // A slot counts as free when it is empty or below the smaller of the item and
            // container limits; for example, 63 of 64 is free.
            existing.isEmpty || existing.count < minOf(existing.maxStackSize, container.maxStackSize)
        }
    }

    private fun insertIntoContainer(container: Container, stack: ItemStack, face: Direction): ItemStack {
        val remainder = stack.copy()
        for (slot in slots(container, face)) {
            if (remainder.isEmpty) break
            if (!container.canPlaceItem(slot, remainder)) continue
            // A WorldlyContainer can refuse a slot for this face even when canPlaceItem allows it.
            if (container is WorldlyContainer && !container.canPlaceItemThroughFace(slot, remainder, face)) continue
            val existing = container.getItem(slot)
            if (existing.isEmpty) {
                // For example, 20 ender pearls (limit 16) into an empty slot of a 64-limit
                // container places 16 and leaves 4.
                val amount = minOf(remainder.count, minOf(remainder.maxStackSize, container.maxStackSize))
                container.setItem(slot, remainder.copy().apply { count = amount })
                remainder.shrink(amount)
                container.setChanged()
            } else if (ItemStack.isSameItemSameComponents(existing, remainder)) {
                // For example, an existing 60 with a limit of 64 and 10 incoming moves 4 and
                // leaves 6; a full slot gives 0 and is skipped.
                val amount = minOf(remainder.count, minOf(existing.maxStackSize, container.maxStackSize) - existing.count)
                if (amount > 0) {
                    existing.grow(amount)
                    remainder.shrink(amount)
                    container.setChanged()
                }
            }
        }
        return remainder
    }

    /**
     * Slots are visited in this order: face slots for a WorldlyContainer, otherwise every index
     * from 0.
     */
    private fun slots(container: Container, face: Direction): List<Int> =
        if (container is WorldlyContainer) container.getSlotsForFace(face).toList() else (0 until container.containerSize).toList()
}
