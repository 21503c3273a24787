// Stand-in for Minecraft 1.21.1 CommandSource (class_2165).
package net.minecraft.commands

typealias CommandSource = net.minecraft.class_2165
