/*
 * A server-to-client message that carries a generator position and a PC id; when the client
 * receives it, it opens the generator screen for them.
 */
package com.selvomex.cobblemon_workforce.net

import com.selvomex.cobblemon_workforce.client.PokeGeneratorScreenOpener

import dev.architectury.networking.NetworkManager
import dev.architectury.networking.simple.BaseS2CMessage
import dev.architectury.networking.simple.MessageType

import java.util.UUID

import net.minecraft.class_2338
import net.minecraft.class_9129

class OpenPokeGeneratorMessage(
    private val pos: class_2338,
    private val pcId: UUID
) : BaseS2CMessage() {
    /**
     * Reads the fields in the same order that write puts them: the position first, then the UUID.
     */
    constructor(buf: class_9129) : this(buf.method_10811(), buf.method_10790())

    override fun getType(): MessageType = CobblemonWorkforceNetwork.OPEN_POKE_GENERATOR

    override fun write(buf: class_9129) {
        buf.method_10807(pos)
        buf.method_10797(pcId)
    }

    override fun handle(context: NetworkManager.PacketContext) {
        PokeGeneratorScreenOpener.open(pos, pcId)
    }
}
