// Stand-in for Minecraft 1.21.1 UseOnContext (class_1838): the Mojang name.
package net.minecraft.world.item.context

typealias UseOnContext = net.minecraft.class_1838
