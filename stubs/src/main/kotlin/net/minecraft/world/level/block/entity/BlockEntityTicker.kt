// Stand-in for Minecraft 1.21.1 BlockEntityTicker (class_5558): the Mojang name.
package net.minecraft.world.level.block.entity

typealias BlockEntityTicker<T> = net.minecraft.class_5558<T>
