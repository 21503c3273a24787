// Stand-in for Cobblemon's ClientPC (the client's copy of a PC).
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.api.storage.pc.PCStore
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class ClientPC(val uuid: UUID, val pokemon: List<Pokemon>) {
    /** The copy the server sends of [pc]. */
    constructor(pc: PCStore) : this(pc.uuid, pc.toList())
}
