// Stand-in for Minecraft 1.21.1 Item (class_1792).
package net.minecraft.world.item

typealias Item = net.minecraft.class_1792
