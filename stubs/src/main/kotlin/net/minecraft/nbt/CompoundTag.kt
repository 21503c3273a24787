// Stand-in for Minecraft 1.21.1 CompoundTag (class_2487).
package net.minecraft.nbt

typealias CompoundTag = net.minecraft.class_2487
