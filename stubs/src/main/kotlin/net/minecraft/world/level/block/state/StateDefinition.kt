// Stand-in for Minecraft 1.21.1 StateDefinition (class_2689): the Mojang name.
package net.minecraft.world.level.block.state

typealias StateDefinition<O, S> = net.minecraft.class_2689<O, S>
