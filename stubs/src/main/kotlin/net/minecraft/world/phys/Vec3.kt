// Stand-in for Minecraft 1.21.1 Vec3 (class_243).
package net.minecraft.world.phys

typealias Vec3 = net.minecraft.class_243
