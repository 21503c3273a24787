// Stand-in for Minecraft 1.21.1 TagKey (class_6862).
package net.minecraft.tags

typealias TagKey<T> = net.minecraft.class_6862<T>
