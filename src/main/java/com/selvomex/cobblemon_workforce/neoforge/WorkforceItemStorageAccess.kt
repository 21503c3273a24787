/*
 * Functions matching the hook signatures of WorkforceItemStorage, backed by the NeoForge item
 * handler capability. Each returns null when no handler exists at the position and face, which
 * lets the caller fall back to its Container path.
 */
package com.selvomex.cobblemon_workforce.neoforge

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.neoforged.neoforge.capabilities.Capabilities

object WorkforceItemStorageAccess {
    fun insert(level: ServerLevel, pos: BlockPos, face: Direction, stack: ItemStack): ItemStack? {
        val handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, face) ?: return null
        var remainder = stack.copy()
        // Fills slots in index order, passing each slot's refused remainder to the next. It stops
        // early once everything fits and returns whatever is still left.
        for (slot in 0 until handler.slots) {
            if (remainder.isEmpty) return remainder
            remainder = handler.insertItem(slot, remainder, false)
        }
        return remainder
    }

    fun hasSpace(level: ServerLevel, pos: BlockPos, face: Direction): Boolean? {
        val handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, face) ?: return null
        return (0 until handler.slots).any { slot ->
            val existing = handler.getStackInSlot(slot)
            // A slot counts as free when it is empty or holds fewer items than the handler's limit
            // for that slot.
            existing.isEmpty || existing.count < handler.getSlotLimit(slot)
        }
    }
}
