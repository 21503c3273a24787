// Stand-in for Minecraft 1.21.1 BlockEntity (class_2586): the Mojang name.
package net.minecraft.world.level.block.entity

typealias BlockEntity = net.minecraft.class_2586
