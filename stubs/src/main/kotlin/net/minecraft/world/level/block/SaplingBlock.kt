// Stand-in for Minecraft 1.21.1 SaplingBlock (class_2473): the Mojang name.
package net.minecraft.world.level.block

typealias SaplingBlock = net.minecraft.class_2473
