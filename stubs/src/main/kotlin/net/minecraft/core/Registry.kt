// Stand-in for Minecraft 1.21.1 Registry (class_2378).
package net.minecraft.core

typealias Registry<T> = net.minecraft.class_2378<T>
