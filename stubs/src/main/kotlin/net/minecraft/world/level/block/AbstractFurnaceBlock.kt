// Stand-in for Minecraft 1.21.1 AbstractFurnaceBlock (class_2363): the Mojang name.
package net.minecraft.world.level.block

typealias AbstractFurnaceBlock = net.minecraft.class_2363
