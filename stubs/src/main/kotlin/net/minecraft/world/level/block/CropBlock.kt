// Stand-in for Minecraft 1.21.1 CropBlock (class_2302): the Mojang name.
package net.minecraft.world.level.block

typealias CropBlock = net.minecraft.class_2302
