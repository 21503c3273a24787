// Stand-in for Minecraft 1.21.1 Inventory (class_1661).
package net.minecraft.world.entity.player

typealias Inventory = net.minecraft.class_1661
