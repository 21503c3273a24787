// Stand-in for Minecraft 1.21.1 LivingEntity (class_1309).
package net.minecraft.world.entity

typealias LivingEntity = net.minecraft.class_1309
