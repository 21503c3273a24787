// Stand-in for Minecraft 1.21.1 RenderShape (class_2464): the Mojang name.
package net.minecraft.world.level.block

typealias RenderShape = net.minecraft.class_2464
