// Stand-in for Minecraft 1.21.1 BeetrootBlock (class_2190): the Mojang name.
package net.minecraft.world.level.block

typealias BeetrootBlock = net.minecraft.class_2190
