// Stand-in for Minecraft 1.21.1 SoundSource (class_3419).
package net.minecraft.sounds

typealias SoundSource = net.minecraft.class_3419
