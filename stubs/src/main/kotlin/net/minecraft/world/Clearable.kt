// Stand-in for Minecraft 1.21.1 Clearable (class_3829).
package net.minecraft.world

typealias Clearable = net.minecraft.class_3829
