// Stand-in for Minecraft 1.21.1 Containers (class_1264): the Mojang name.
package net.minecraft.world

typealias Containers = net.minecraft.class_1264
