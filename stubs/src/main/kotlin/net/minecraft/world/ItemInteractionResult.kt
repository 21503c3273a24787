// Stand-in for Minecraft 1.21.1 ItemInteractionResult (class_9062).
package net.minecraft.world

typealias ItemInteractionResult = net.minecraft.class_9062
