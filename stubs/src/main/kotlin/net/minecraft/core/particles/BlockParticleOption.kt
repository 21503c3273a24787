// Stand-in for Minecraft 1.21.1 BlockParticleOption (class_2388).
package net.minecraft.core.particles

typealias BlockParticleOption = net.minecraft.class_2388
