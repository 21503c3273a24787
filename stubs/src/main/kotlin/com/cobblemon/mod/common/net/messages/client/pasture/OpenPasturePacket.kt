// Stand-in for Cobblemon's OpenPasturePacket (server to client: open the pasture screen).
package com.cobblemon.mod.common.net.messages.client.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.pasture.PasturePermissions
import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960

data class OpenPasturePacket(
    val pcId: UUID,
    val pastureId: UUID,
    val limit: Int,
    val pastureMons: List<PasturePokemonDataDTO>,
    val permissions: PasturePermissions,
) : NetworkPacket {
    /** One pastured Pokémon as the pasture screen shows it. */
    data class PasturePokemonDataDTO(
        val pokemonId: UUID,
        val playerId: UUID,
        val displayName: class_2561,
        val ownerName: String?,
        val species: class_2960,
        val aspects: Set<String>,
        val heldItem: class_1799,
        val level: Int,
        val isAwake: Boolean,
        val behaviourFlags: Set<String>,
    )
}
