// Stand-in for Minecraft 1.21.1 BlockGetter (class_1922).
package net.minecraft.world.level

typealias BlockGetter = net.minecraft.class_1922
