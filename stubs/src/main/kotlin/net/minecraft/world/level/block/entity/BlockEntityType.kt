// Stand-in for Minecraft 1.21.1 BlockEntityType (class_2591): the Mojang name.
package net.minecraft.world.level.block.entity

typealias BlockEntityType<T> = net.minecraft.class_2591<T>
