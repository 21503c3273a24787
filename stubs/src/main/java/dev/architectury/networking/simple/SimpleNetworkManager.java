// Stand-in for Architectury's SimpleNetworkManager (registers message types under a namespace).
package dev.architectury.networking.simple;

import net.minecraft.class_2960;

public final class SimpleNetworkManager {
    private final String namespace;

    private SimpleNetworkManager(String namespace) {
        this.namespace = namespace;
    }

    public static SimpleNetworkManager create(String namespace) {
        return new SimpleNetworkManager(namespace);
    }

    /**
     * This stub only builds the type, unlike Architectury, which also registers a packet receiver
     * for it, as registerC2S does.
     */
    public MessageType registerS2C(String id, MessageDecoder<BaseS2CMessage> decoder) {
        return new MessageType(class_2960.method_60655(namespace, id), false, decoder);
    }

    public MessageType registerC2S(String id, MessageDecoder<BaseC2SMessage> decoder) {
        return new MessageType(class_2960.method_60655(namespace, id), true, decoder);
    }
}
