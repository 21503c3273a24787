// Stand-in for Minecraft 1.21.1 LookControl (class_1333).
package net.minecraft.world.entity.ai.control

typealias LookControl = net.minecraft.class_1333
