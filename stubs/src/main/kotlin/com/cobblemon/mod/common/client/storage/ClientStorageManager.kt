// Stand-in for Cobblemon's ClientStorageManager (the stores the client knows).
package com.cobblemon.mod.common.client.storage

import java.util.UUID

class ClientStorageManager {
    val pcStores = mutableMapOf<UUID, ClientPC>()
    val party = ClientParty(UUID(0, 0), emptyList())
}
