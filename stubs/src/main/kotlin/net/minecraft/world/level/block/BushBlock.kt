// Stand-in for Minecraft 1.21.1 BushBlock (class_2261): the Mojang name.
package net.minecraft.world.level.block

typealias BushBlock = net.minecraft.class_2261
