// Stand-in for Minecraft 1.21.1 RandomSource (class_5819).
package net.minecraft.util

typealias RandomSource = net.minecraft.class_5819
