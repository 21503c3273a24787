// Stand-in for Minecraft 1.21.1 FarmBlock (class_2344): the Mojang name.
package net.minecraft.world.level.block

typealias FarmBlock = net.minecraft.class_2344
