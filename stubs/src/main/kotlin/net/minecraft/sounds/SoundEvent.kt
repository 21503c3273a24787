// Stand-in for Minecraft 1.21.1 SoundEvent (class_3414).
package net.minecraft.sounds

typealias SoundEvent = net.minecraft.class_3414
