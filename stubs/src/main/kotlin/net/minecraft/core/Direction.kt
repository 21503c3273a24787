// Stand-in for Minecraft 1.21.1 Direction (class_2350).
package net.minecraft.core

typealias Direction = net.minecraft.class_2350
