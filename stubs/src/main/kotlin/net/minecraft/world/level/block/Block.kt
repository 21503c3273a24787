// Stand-in for Minecraft 1.21.1 Block (class_2248): the Mojang name.
package net.minecraft.world.level.block

typealias Block = net.minecraft.class_2248
