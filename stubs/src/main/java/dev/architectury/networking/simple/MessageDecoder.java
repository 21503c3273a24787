// Stand-in for Architectury's MessageDecoder (reads a message back from a buffer).
package dev.architectury.networking.simple;

import net.minecraft.class_9129;

@FunctionalInterface
public interface MessageDecoder<T extends Message> {
    T decode(class_9129 buf);
}
