// Stand-in for Cobblemon's PokemonStoreManager (each player's PC, by player UUID).
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.pc.PCStore
import java.util.UUID
import net.minecraft.class_3222
import net.minecraft.class_5455

class PokemonStoreManager {
    private val pcs = mutableMapOf<UUID, PCStore>()

    fun getPC(player: class_3222): PCStore = pcs.getOrPut(player.method_5667()) { PCStore(player.method_5667()) }

    /** The PC whose id is [uuid]; a player's PC has the player's UUID. */
    fun getPC(uuid: UUID, registryAccess: class_5455): PCStore = pcs.getOrPut(uuid) { PCStore(uuid) }
}
