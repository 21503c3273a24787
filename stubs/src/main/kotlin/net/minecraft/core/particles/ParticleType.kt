// Stand-in for Minecraft 1.21.1 ParticleType (class_2396).
package net.minecraft.core.particles

typealias ParticleType<T> = net.minecraft.class_2396<T>
