// Stand-in for Minecraft 1.21.1 LootParams (class_8567): holder of the Mojang name of its Builder.
package net.minecraft.world.level.storage.loot

class LootParams private constructor() {
    typealias Builder = net.minecraft.class_8567.class_8568
}
