// Stand-in for Cobblemon's PastureLinkManager (one pasture link per player).
package com.cobblemon.mod.common.api.pasture

import java.util.UUID
import net.minecraft.class_3222

object PastureLinkManager {
    private val links = mutableMapOf<UUID, PastureLink>()

    /** Replaces the player's previous link. */
    fun createLink(playerId: UUID, link: PastureLink) {
        links[playerId] = link
    }

    fun getLinkByPlayer(player: class_3222): PastureLink? = links[player.method_5667()]

    fun removeLink(playerId: UUID) {
        links.remove(playerId)
    }
}
