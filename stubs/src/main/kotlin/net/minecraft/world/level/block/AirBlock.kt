// Stand-in for Minecraft 1.21.1 AirBlock (class_2189): the Mojang name.
package net.minecraft.world.level.block

typealias AirBlock = net.minecraft.class_2189
