// Stand-in for Minecraft 1.21.1 BlockTags (class_3481).
package net.minecraft.tags

typealias BlockTags = net.minecraft.class_3481
