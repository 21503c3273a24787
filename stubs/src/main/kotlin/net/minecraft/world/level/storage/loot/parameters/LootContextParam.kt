// Stand-in for Minecraft 1.21.1 LootContextParam (class_169): the Mojang name.
package net.minecraft.world.level.storage.loot.parameters

typealias LootContextParam<T> = net.minecraft.class_169<T>
