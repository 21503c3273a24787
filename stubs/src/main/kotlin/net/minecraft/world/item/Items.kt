// Stand-in for Minecraft 1.21.1 Items (class_1802).
package net.minecraft.world.item

typealias Items = net.minecraft.class_1802
