// Stand-in for Minecraft 1.21.1 BlockItem (class_1747).
package net.minecraft.world.item

typealias BlockItem = net.minecraft.class_1747
