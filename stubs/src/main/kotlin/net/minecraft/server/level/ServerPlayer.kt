// Stand-in for Minecraft 1.21.1 ServerPlayer (class_3222).
package net.minecraft.server.level

typealias ServerPlayer = net.minecraft.class_3222
