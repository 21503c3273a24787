// Stand-in for Minecraft 1.21.1 ParticleOptions (class_2394).
package net.minecraft.core.particles

typealias ParticleOptions = net.minecraft.class_2394
