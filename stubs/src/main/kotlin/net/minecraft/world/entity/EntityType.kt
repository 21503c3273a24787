// Stand-in for Minecraft 1.21.1 EntityType (class_1299).
package net.minecraft.world.entity

typealias EntityType<T> = net.minecraft.class_1299<T>
