// Stand-in for Minecraft 1.21.1 Container (class_1263).
package net.minecraft.world

typealias Container = net.minecraft.class_1263
