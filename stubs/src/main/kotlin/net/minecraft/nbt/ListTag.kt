// Stand-in for Minecraft 1.21.1 ListTag (class_2499).
package net.minecraft.nbt

typealias ListTag = net.minecraft.class_2499
