// Stand-in for Minecraft 1.21.1 BlockState (class_2680): the Mojang name.
package net.minecraft.world.level.block.state

typealias BlockState = net.minecraft.class_2680
