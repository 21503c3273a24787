// Stand-in for Cobblemon's SetPastureConflictPacket (client to server: allow pastured Pokémon to fight).
package com.cobblemon.mod.common.net.messages.server.pasture

import com.cobblemon.mod.common.api.net.NetworkPacket

data class SetPastureConflictPacket(val allowConflicts: Boolean) : NetworkPacket
