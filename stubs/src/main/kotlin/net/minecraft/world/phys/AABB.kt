// Stand-in for Minecraft 1.21.1 AABB (class_238).
package net.minecraft.world.phys

typealias AABB = net.minecraft.class_238
