// Stand-in for Minecraft 1.21.1 Component (class_2561).
package net.minecraft.network.chat

typealias Component = net.minecraft.class_2561
