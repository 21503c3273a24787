// Stand-in for Minecraft 1.21.1 StateHolder (class_2688): the Mojang name.
package net.minecraft.world.level.block.state

typealias StateHolder<O, S> = net.minecraft.class_2688<O, S>
