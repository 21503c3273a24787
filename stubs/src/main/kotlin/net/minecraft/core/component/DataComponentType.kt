// Stand-in for Minecraft 1.21.1 DataComponentType (class_9331).
package net.minecraft.core.component

typealias DataComponentType<T> = net.minecraft.class_9331<T>
