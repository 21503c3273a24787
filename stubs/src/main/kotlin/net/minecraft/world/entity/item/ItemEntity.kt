// Stand-in for Minecraft 1.21.1 ItemEntity (class_1542).
package net.minecraft.world.entity.item

typealias ItemEntity = net.minecraft.class_1542
