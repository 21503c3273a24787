// Stand-in for Minecraft 1.21.1 Blocks (class_2246): the Mojang name.
package net.minecraft.world.level.block

typealias Blocks = net.minecraft.class_2246
