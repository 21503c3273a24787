// Stand-in for Minecraft 1.21.1 Registries (class_7924).
package net.minecraft.core.registries

typealias Registries = net.minecraft.class_7924
