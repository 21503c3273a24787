// Stand-in for Minecraft 1.21.1 IntegerProperty (class_2758): the Mojang name.
package net.minecraft.world.level.block.state.properties

typealias IntegerProperty = net.minecraft.class_2758
