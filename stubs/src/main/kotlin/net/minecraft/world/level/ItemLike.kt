// Stand-in for Minecraft 1.21.1 ItemLike (class_1935).
package net.minecraft.world.level

typealias ItemLike = net.minecraft.class_1935
