// Stand-in for Cobblemon's PastureLink (the pasture a player's open pasture screen belongs to).
package com.cobblemon.mod.common.api.pasture

import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_2960

data class PastureLink(
    val linkId: UUID,
    val pcId: UUID,
    val dimension: class_2960,
    val pos: class_2338,
    val permissions: PasturePermissions,
)
