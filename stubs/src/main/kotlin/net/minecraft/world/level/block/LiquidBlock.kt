// Stand-in for Minecraft 1.21.1 LiquidBlock (class_2404): the Mojang name.
package net.minecraft.world.level.block

typealias LiquidBlock = net.minecraft.class_2404
