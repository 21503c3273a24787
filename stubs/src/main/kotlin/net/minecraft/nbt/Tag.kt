// Stand-in for Minecraft 1.21.1 Tag (class_2520).
package net.minecraft.nbt

typealias Tag = net.minecraft.class_2520
