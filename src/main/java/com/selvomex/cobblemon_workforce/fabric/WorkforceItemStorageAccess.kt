/*
 * Finds the Fabric sided item storage at a position and face to insert a stack or check for room;
 * both return null when none exists.
 */
package com.selvomex.cobblemon_workforce.fabric

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_3218

object WorkforceItemStorageAccess {
    // Returns the part of the stack that could not be inserted, or null when no item storage is found.
    fun insert(level: class_3218, pos: class_2338, face: class_2350, stack: class_1799): class_1799? {
        val storage = ItemStorage.SIDED.find(level, pos, face) ?: return null
        val remainder = stack.method_7972()
        // Closing the transaction without commit aborts it, so nothing changes when no items are
        // accepted.
        Transaction.openOuter().use { transaction ->
            val inserted = storage.insert(ItemVariant.of(stack), stack.method_7947().toLong(), transaction)
            if (inserted > 0L) {
                // The inserted amount never exceeds the requested count, which came from an Int,
                // so toInt cannot overflow.
                remainder.method_7934(inserted.toInt())
                transaction.commit()
            }
        }
        return remainder
    }

    fun hasSpace(level: class_3218, pos: class_2338, face: class_2350): Boolean? {
        val storage = ItemStorage.SIDED.find(level, pos, face) ?: return null
        // True if any view holds less than its capacity; a storage with no views gives false.
        return storage.any { view -> view.amount < view.capacity }
    }
}
