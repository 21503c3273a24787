// Stand-in for Minecraft 1.21.1 ServerLevel (class_3218).
package net.minecraft.server.level

typealias ServerLevel = net.minecraft.class_3218
