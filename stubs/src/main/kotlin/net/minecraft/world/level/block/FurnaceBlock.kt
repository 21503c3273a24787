// Stand-in for Minecraft 1.21.1 FurnaceBlock (class_3865): the Mojang name.
package net.minecraft.world.level.block

typealias FurnaceBlock = net.minecraft.class_3865
