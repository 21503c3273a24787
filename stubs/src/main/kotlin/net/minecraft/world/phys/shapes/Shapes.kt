// Stand-in for Minecraft 1.21.1 Shapes (class_259): the Mojang name.
package net.minecraft.world.phys.shapes

typealias Shapes = net.minecraft.class_259
