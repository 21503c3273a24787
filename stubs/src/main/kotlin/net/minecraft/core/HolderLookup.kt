// Stand-in for Minecraft 1.21.1 HolderLookup (class_7225): holds the Mojang spelling of the nested Provider.
package net.minecraft.core

abstract class HolderLookup private constructor() {
    typealias Provider = net.minecraft.class_7225.class_7874
}
