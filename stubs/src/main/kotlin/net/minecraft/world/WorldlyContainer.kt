// Stand-in for Minecraft 1.21.1 WorldlyContainer (class_1278).
package net.minecraft.world

typealias WorldlyContainer = net.minecraft.class_1278
