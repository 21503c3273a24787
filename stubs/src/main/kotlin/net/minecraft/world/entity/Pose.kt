// Stand-in for Minecraft 1.21.1 Pose (class_4050).
package net.minecraft.world.entity

typealias Pose = net.minecraft.class_4050
