// Stand-in for Minecraft 1.21.1 GameRules (class_1928).
package net.minecraft.world.level

typealias GameRules = net.minecraft.class_1928
