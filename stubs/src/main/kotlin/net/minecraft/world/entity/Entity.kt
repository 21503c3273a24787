// Stand-in for Minecraft 1.21.1 Entity (class_1297).
package net.minecraft.world.entity

typealias Entity = net.minecraft.class_1297
