// Stand-in for Minecraft 1.21.1 HorizontalDirectionalBlock (class_2383): the Mojang name.
package net.minecraft.world.level.block

typealias HorizontalDirectionalBlock = net.minecraft.class_2383
