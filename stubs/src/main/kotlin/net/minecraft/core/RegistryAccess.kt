// Stand-in for Minecraft 1.21.1 RegistryAccess (class_5455).
package net.minecraft.core

typealias RegistryAccess = net.minecraft.class_5455
