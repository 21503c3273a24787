// Stand-in for Architectury's NetworkManager (here: the packet context and the acting client's player).
package dev.architectury.networking;

import net.minecraft.class_1657;

public final class NetworkManager {
    private static class_1657 clientPlayer;

    private NetworkManager() {
    }

    /** The player whose client is acting; client-to-server messages are sent as this player. */
    public static class_1657 getClientPlayer() {
        return clientPlayer;
    }

    public static void setClientPlayer(class_1657 player) {
        clientPlayer = player;
    }

    @FunctionalInterface
    public interface PacketContext {
        /** The sender on the server side, the receiving player on the client side. */
        class_1657 getPlayer();
    }
}
