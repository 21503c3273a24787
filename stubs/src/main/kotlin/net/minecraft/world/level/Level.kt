// Stand-in for Minecraft 1.21.1 Level (class_1937).
package net.minecraft.world.level

typealias Level = net.minecraft.class_1937
