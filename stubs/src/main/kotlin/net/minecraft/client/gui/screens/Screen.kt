// Stand-in for Minecraft 1.21.1 Screen (class_437).
package net.minecraft.client.gui.screens

typealias Screen = net.minecraft.class_437
