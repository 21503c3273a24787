// Stand-in for Minecraft 1.21.1 Vec3i (class_2382).
package net.minecraft.core

typealias Vec3i = net.minecraft.class_2382
