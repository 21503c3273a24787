// Stand-in for Architectury's BaseC2SMessage (a message from the client to the server).
package dev.architectury.networking.simple;

import dev.architectury.networking.NetworkManager;
import net.minecraft.class_1657;

public abstract class BaseC2SMessage extends Message {
    /** Handled on the server with the acting client's player (NetworkManager.setClientPlayer) as sender. */
    public final void sendToServer() {
        class_1657 sender = NetworkManager.getClientPlayer();
        if (sender == null) {
            throw new IllegalStateException("No client player to send " + getType() + " from");
        }
        deliver(sender);
    }
}
