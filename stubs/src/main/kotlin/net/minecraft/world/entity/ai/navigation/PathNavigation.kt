// Stand-in for Minecraft 1.21.1 PathNavigation (class_1408).
package net.minecraft.world.entity.ai.navigation

typealias PathNavigation = net.minecraft.class_1408
