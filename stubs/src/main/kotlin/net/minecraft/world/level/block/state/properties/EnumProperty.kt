// Stand-in for Minecraft 1.21.1 EnumProperty (class_2754): the Mojang name.
package net.minecraft.world.level.block.state.properties

typealias EnumProperty<T> = net.minecraft.class_2754<T>
