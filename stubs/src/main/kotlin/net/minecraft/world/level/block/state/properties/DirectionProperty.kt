// Stand-in for Minecraft 1.21.1 DirectionProperty (class_2753): the Mojang name.
package net.minecraft.world.level.block.state.properties

typealias DirectionProperty = net.minecraft.class_2753
