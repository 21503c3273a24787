// Stand-in for Architectury's simple networking Message.
package dev.architectury.networking.simple;

import dev.architectury.networking.NetworkManager;
import net.minecraft.class_1657;
import net.minecraft.class_9129;

public abstract class Message {
    protected Message() {
    }

    public abstract MessageType getType();

    public abstract void write(class_9129 buf);

    public abstract void handle(NetworkManager.PacketContext context);

    /** A round trip: written to a buffer, read back with the type's decoder and handled for the given player. */
    final void deliver(class_1657 player) {
        MessageType type = getType();
        class_9129 buf = new class_9129();
        write(buf);
        Message received = type.decode(buf);
        received.handle(() -> player);
    }
}
