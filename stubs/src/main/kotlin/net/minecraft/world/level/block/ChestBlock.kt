// Stand-in for Minecraft 1.21.1 ChestBlock (class_2281): the Mojang name.
package net.minecraft.world.level.block

typealias ChestBlock = net.minecraft.class_2281
