// Stand-in for Minecraft 1.21.1 TooltipFlag (class_1836): the Mojang name.
package net.minecraft.world.item

typealias TooltipFlag = net.minecraft.class_1836
