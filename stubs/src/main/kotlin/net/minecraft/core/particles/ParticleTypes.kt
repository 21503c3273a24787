// Stand-in for Minecraft 1.21.1 ParticleTypes (class_2398).
package net.minecraft.core.particles

typealias ParticleTypes = net.minecraft.class_2398
