// Stand-in for Minecraft 1.21.1 StringRepresentable (class_3542).
package net.minecraft.util

typealias StringRepresentable = net.minecraft.class_3542
