// Stand-in for Minecraft 1.21.1 ResourceKey (class_5321).
package net.minecraft.resources

typealias ResourceKey<T> = net.minecraft.class_5321<T>
