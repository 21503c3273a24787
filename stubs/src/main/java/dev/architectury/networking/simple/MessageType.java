// Stand-in for Architectury's MessageType (a registered message id with its side and decoder).
package dev.architectury.networking.simple;

import net.minecraft.class_2960;
import net.minecraft.class_9129;

public final class MessageType {
    private final class_2960 id;
    /**
     * Architectury keeps a NetworkManager.Side here, readable through getSide; this stub has
     * neither.
     */
    private final boolean toServer;
    private final MessageDecoder<? extends Message> decoder;

    MessageType(class_2960 id, boolean toServer, MessageDecoder<? extends Message> decoder) {
        this.id = id;
        this.toServer = toServer;
        this.decoder = decoder;
    }

    public class_2960 getId() {
        return id;
    }

    Message decode(class_9129 buf) {
        return decoder.decode(buf);
    }

    @Override
    public String toString() {
        return (toServer ? "C2S " : "S2C ") + id;
    }
}
