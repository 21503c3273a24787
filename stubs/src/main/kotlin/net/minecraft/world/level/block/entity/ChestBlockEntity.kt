// Stand-in for Minecraft 1.21.1 ChestBlockEntity (class_2595): the Mojang name.
package net.minecraft.world.level.block.entity

typealias ChestBlockEntity = net.minecraft.class_2595
