// Stand-in for Minecraft 1.21.1 Position (class_2374).
package net.minecraft.core

typealias Position = net.minecraft.class_2374
