// Stand-in for Minecraft 1.21.1 LeavesBlock (class_2397): the Mojang name.
package net.minecraft.world.level.block

typealias LeavesBlock = net.minecraft.class_2397
