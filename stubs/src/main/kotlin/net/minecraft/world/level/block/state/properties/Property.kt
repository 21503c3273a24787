// Stand-in for Minecraft 1.21.1 Property (class_2769): the Mojang name.
package net.minecraft.world.level.block.state.properties

typealias Property<T> = net.minecraft.class_2769<T>
