// Stand-in for Minecraft 1.21.1 Mob (class_1308).
package net.minecraft.world.entity

typealias Mob = net.minecraft.class_1308
