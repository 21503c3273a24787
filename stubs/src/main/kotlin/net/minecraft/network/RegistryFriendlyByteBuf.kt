// Stand-in for Minecraft 1.21.1 RegistryFriendlyByteBuf (class_9129).
package net.minecraft.network

typealias RegistryFriendlyByteBuf = net.minecraft.class_9129
