// Stand-in for Minecraft 1.21.1 DataComponentHolder (class_9322).
package net.minecraft.core.component

typealias DataComponentHolder = net.minecraft.class_9322
