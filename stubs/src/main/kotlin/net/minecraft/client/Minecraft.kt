// Stand-in for Minecraft 1.21.1 Minecraft (class_310).
package net.minecraft.client

typealias Minecraft = net.minecraft.class_310
