// Stand-in for Minecraft 1.21.1 FurnaceBlockEntity (class_3866): the Mojang name.
package net.minecraft.world.level.block.entity

typealias FurnaceBlockEntity = net.minecraft.class_3866
