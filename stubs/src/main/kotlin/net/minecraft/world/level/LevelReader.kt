// Stand-in for Minecraft 1.21.1 LevelReader (class_4538).
package net.minecraft.world.level

typealias LevelReader = net.minecraft.class_4538
