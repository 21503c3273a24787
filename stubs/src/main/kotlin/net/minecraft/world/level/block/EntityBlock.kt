// Stand-in for Minecraft 1.21.1 EntityBlock (class_2343): the Mojang name.
package net.minecraft.world.level.block

typealias EntityBlock = net.minecraft.class_2343
