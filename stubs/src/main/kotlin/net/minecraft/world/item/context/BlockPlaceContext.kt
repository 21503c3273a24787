// Stand-in for Minecraft 1.21.1 BlockPlaceContext (class_1750): the Mojang name.
package net.minecraft.world.item.context

typealias BlockPlaceContext = net.minecraft.class_1750
