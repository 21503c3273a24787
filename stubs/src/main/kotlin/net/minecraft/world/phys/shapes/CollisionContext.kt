// Stand-in for Minecraft 1.21.1 CollisionContext (class_3726): the Mojang name.
package net.minecraft.world.phys.shapes

typealias CollisionContext = net.minecraft.class_3726
