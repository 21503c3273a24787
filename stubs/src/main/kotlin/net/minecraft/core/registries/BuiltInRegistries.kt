// Stand-in for Minecraft 1.21.1 BuiltInRegistries (class_7923).
package net.minecraft.core.registries

typealias BuiltInRegistries = net.minecraft.class_7923
