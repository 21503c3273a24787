// Stand-in for Minecraft 1.21.1 Holder (class_6880).
package net.minecraft.core

typealias Holder<T> = net.minecraft.class_6880<T>
