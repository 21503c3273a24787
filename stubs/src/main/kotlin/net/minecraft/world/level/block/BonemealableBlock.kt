// Stand-in for Minecraft 1.21.1 BonemealableBlock (class_2256): the Mojang name.
package net.minecraft.world.level.block

typealias BonemealableBlock = net.minecraft.class_2256
