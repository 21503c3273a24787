// Stand-in for Minecraft 1.21.1 SimpleParticleType (class_2400).
package net.minecraft.core.particles

typealias SimpleParticleType = net.minecraft.class_2400
