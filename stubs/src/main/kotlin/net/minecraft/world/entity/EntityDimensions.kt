// Stand-in for Minecraft 1.21.1 EntityDimensions (class_4048).
package net.minecraft.world.entity

typealias EntityDimensions = net.minecraft.class_4048
