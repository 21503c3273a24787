// Stand-in for Minecraft 1.21.1 InteractionResult (class_1269).
package net.minecraft.world

typealias InteractionResult = net.minecraft.class_1269
