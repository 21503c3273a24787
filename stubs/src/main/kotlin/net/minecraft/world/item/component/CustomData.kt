// Stand-in for Minecraft 1.21.1 CustomData (class_9279).
package net.minecraft.world.item.component

typealias CustomData = net.minecraft.class_9279
