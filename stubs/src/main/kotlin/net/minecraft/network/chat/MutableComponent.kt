// Stand-in for Minecraft 1.21.1 MutableComponent (class_5250).
package net.minecraft.network.chat

typealias MutableComponent = net.minecraft.class_5250
