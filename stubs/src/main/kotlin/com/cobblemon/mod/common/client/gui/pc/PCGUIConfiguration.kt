// Stand-in for Cobblemon's PCGUIConfiguration (how a PC screen exits, selects and filters).
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.api.storage.StorePosition
import com.cobblemon.mod.common.pokemon.Pokemon

class PCGUIConfiguration(
    val exitFunction: (PCGUI) -> Unit,
    val selectOverride: ((PCGUI, StorePosition, Pokemon?) -> Unit)?,
    val showParty: Boolean,
    val canSelect: (Pokemon) -> Boolean,
)
