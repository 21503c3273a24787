// Stand-in for Minecraft 1.21.1 BlockBehaviour (class_4970): holder of the Mojang names of its nested types.
package net.minecraft.world.level.block.state

abstract class BlockBehaviour private constructor() {
    typealias Properties = net.minecraft.class_4970.class_2251
    typealias BlockStateBase = net.minecraft.class_4970.class_4971
}
