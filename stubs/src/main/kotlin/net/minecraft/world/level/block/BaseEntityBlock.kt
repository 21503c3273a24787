// Stand-in for Minecraft 1.21.1 BaseEntityBlock (class_2237): the Mojang name.
package net.minecraft.world.level.block

typealias BaseEntityBlock = net.minecraft.class_2237
