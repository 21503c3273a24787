// Stand-in for Minecraft 1.21.1 AbstractFurnaceBlockEntity (class_2609): the Mojang name.
package net.minecraft.world.level.block.entity

typealias AbstractFurnaceBlockEntity = net.minecraft.class_2609
