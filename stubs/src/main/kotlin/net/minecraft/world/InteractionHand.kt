// Stand-in for Minecraft 1.21.1 InteractionHand (class_1268).
package net.minecraft.world

typealias InteractionHand = net.minecraft.class_1268
