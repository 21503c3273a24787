// Stand-in for Minecraft 1.21.1 ContainerHelper (class_1262).
package net.minecraft.world

typealias ContainerHelper = net.minecraft.class_1262
