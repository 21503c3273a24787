// Stand-in for Minecraft 1.21.1 LevelAccessor (class_1936).
package net.minecraft.world.level

typealias LevelAccessor = net.minecraft.class_1936
