// Stand-in for Minecraft 1.21.1 ItemStack (class_1799).
package net.minecraft.world.item

typealias ItemStack = net.minecraft.class_1799
