// Stand-in for Minecraft 1.21.1 ResourceLocation (class_2960).
package net.minecraft.resources

typealias ResourceLocation = net.minecraft.class_2960
