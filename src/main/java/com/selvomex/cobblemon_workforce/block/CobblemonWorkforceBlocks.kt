/*
 * Exposes the eight machine blocks and their block entity types as read-only properties backed by
 * ModRegistry. Each property has only a getter, which calls get() on the matching ModRegistry
 * entry at every read. Nothing is stored in this object, so values are looked up when read rather
 * than when the object loads. Blocks and types come in pairs: each class_2248 property is followed
 * by a class_2591 typed to that machine's own block entity class.
 */
package com.selvomex.cobblemon_workforce.block

import com.selvomex.cobblemon_workforce.block.entity.PokeBreederBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeCrusherBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeFarmBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeFurnaceBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeLumberBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeMinerBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeVacuumBlockEntity
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import net.minecraft.class_2248
import net.minecraft.class_2591

object CobblemonWorkforceBlocks {

    /**
     * A block entity property's name is its block's name plus _BLOCK_ENTITY; keep each pair
     * pointing at the matching ModRegistry entries when adding a machine.
     */
    val POKE_GENERATOR: class_2248 get() = ModRegistry.POKE_GENERATOR.get()
    val POKE_GENERATOR_BLOCK_ENTITY: class_2591<PokeGeneratorBlockEntity> get() = ModRegistry.POKE_GENERATOR_BLOCK_ENTITY.get()
    val POKE_FARM: class_2248 get() = ModRegistry.POKE_FARM.get()
    val POKE_FARM_BLOCK_ENTITY: class_2591<PokeFarmBlockEntity> get() = ModRegistry.POKE_FARM_BLOCK_ENTITY.get()
    val POKE_VACUUM: class_2248 get() = ModRegistry.POKE_VACUUM.get()
    val POKE_VACUUM_BLOCK_ENTITY: class_2591<PokeVacuumBlockEntity> get() = ModRegistry.POKE_VACUUM_BLOCK_ENTITY.get()
    val POKE_MINER: class_2248 get() = ModRegistry.POKE_MINER.get()
    val POKE_MINER_BLOCK_ENTITY: class_2591<PokeMinerBlockEntity> get() = ModRegistry.POKE_MINER_BLOCK_ENTITY.get()
    val POKE_CRUSHER: class_2248 get() = ModRegistry.POKE_CRUSHER.get()
    val POKE_CRUSHER_BLOCK_ENTITY: class_2591<PokeCrusherBlockEntity> get() = ModRegistry.POKE_CRUSHER_BLOCK_ENTITY.get()
    val POKE_BREEDER: class_2248 get() = ModRegistry.POKE_BREEDER.get()
    val POKE_BREEDER_BLOCK_ENTITY: class_2591<PokeBreederBlockEntity> get() = ModRegistry.POKE_BREEDER_BLOCK_ENTITY.get()
    val POKE_FURNACE: class_2248 get() = ModRegistry.POKE_FURNACE.get()
    val POKE_FURNACE_BLOCK_ENTITY: class_2591<PokeFurnaceBlockEntity> get() = ModRegistry.POKE_FURNACE_BLOCK_ENTITY.get()
    val POKE_LUMBER: class_2248 get() = ModRegistry.POKE_LUMBER.get()
    val POKE_LUMBER_BLOCK_ENTITY: class_2591<PokeLumberBlockEntity> get() = ModRegistry.POKE_LUMBER_BLOCK_ENTITY.get()

    /**
     * The body is empty, so the call from CobblemonWorkforce.init only loads this object; because
     * every property is a getter, loading it reads no registry entry.
     */
    fun register() {}
}
