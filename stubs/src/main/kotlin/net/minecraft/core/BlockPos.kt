// Stand-in for Minecraft 1.21.1 BlockPos (class_2338).
package net.minecraft.core

typealias BlockPos = net.minecraft.class_2338
