// Stand-in for Minecraft 1.21.1 BooleanProperty (class_2746): the Mojang name.
package net.minecraft.world.level.block.state.properties

typealias BooleanProperty = net.minecraft.class_2746
