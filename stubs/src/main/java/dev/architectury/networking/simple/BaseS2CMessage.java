// Stand-in for Architectury's BaseS2CMessage (a message from the server to one player's client).
package dev.architectury.networking.simple;

import net.minecraft.class_3222;

public abstract class BaseS2CMessage extends Message {
    /** Handled on the player's client, with that player in the context. */
    public final void sendTo(class_3222 player) {
        deliver(player);
    }
}
