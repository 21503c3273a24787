// Stand-in for Minecraft 1.21.1 VoxelShape (class_265): the Mojang name.
package net.minecraft.world.phys.shapes

typealias VoxelShape = net.minecraft.class_265
