// Stand-in for Minecraft 1.21.1 DataComponents (class_9334).
package net.minecraft.core.component

typealias DataComponents = net.minecraft.class_9334
