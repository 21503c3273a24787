// Stand-in for Cobblemon's PCPosition (box and slot in a PC).
package com.cobblemon.mod.common.api.storage.pc

import com.cobblemon.mod.common.api.storage.StorePosition

data class PCPosition(val box: Int, val slot: Int) : StorePosition
