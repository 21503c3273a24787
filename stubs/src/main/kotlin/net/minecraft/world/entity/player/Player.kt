// Stand-in for Minecraft 1.21.1 Player (class_1657).
package net.minecraft.world.entity.player

typealias Player = net.minecraft.class_1657
