// Stand-in for Minecraft 1.21.1 SoundEvents (class_3417).
package net.minecraft.sounds

typealias SoundEvents = net.minecraft.class_3417
