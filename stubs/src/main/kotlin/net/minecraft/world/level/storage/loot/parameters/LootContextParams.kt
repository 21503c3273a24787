// Stand-in for Minecraft 1.21.1 LootContextParams (class_181): the Mojang name.
package net.minecraft.world.level.storage.loot.parameters

typealias LootContextParams = net.minecraft.class_181
