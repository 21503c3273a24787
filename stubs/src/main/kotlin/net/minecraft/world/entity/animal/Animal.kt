// Stand-in for Minecraft 1.21.1 Animal (class_1429).
package net.minecraft.world.entity.animal

typealias Animal = net.minecraft.class_1429
