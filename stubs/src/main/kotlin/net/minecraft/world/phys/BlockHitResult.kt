// Stand-in for Minecraft 1.21.1 BlockHitResult (class_3965).
package net.minecraft.world.phys

typealias BlockHitResult = net.minecraft.class_3965
