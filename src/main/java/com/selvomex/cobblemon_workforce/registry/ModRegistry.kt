/*
 * Declares, through three deferred registers, the mod's eight machine blocks, one block entity
 * type per machine and a set of plain items (slot upgrades and dusts). block() queues a block
 * together with an item of the same id, blockEntity() queues a type tied to exactly one block's
 * supplier, and item() queues a plain item. Nothing reaches the game until init() flushes the
 * registers. Blocks are flushed before block entity types and items, because the latter two
 * resolve their block suppliers inside their lambdas.
 */
package com.selvomex.cobblemon_workforce.registry

import com.selvomex.cobblemon_workforce.CobblemonWorkforce
import com.selvomex.cobblemon_workforce.block.PokeBreederBlock
import com.selvomex.cobblemon_workforce.block.PokeCrusherBlock
import com.selvomex.cobblemon_workforce.block.PokeFarmBlock
import com.selvomex.cobblemon_workforce.block.PokeFurnaceBlock
import com.selvomex.cobblemon_workforce.block.PokeGeneratorBlock
import com.selvomex.cobblemon_workforce.block.PokeLumberBlock
import com.selvomex.cobblemon_workforce.block.PokeMinerBlock
import com.selvomex.cobblemon_workforce.block.PokeVacuumBlock
import com.selvomex.cobblemon_workforce.block.entity.PokeBreederBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeCrusherBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeFarmBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeFurnaceBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeLumberBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeMinerBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeVacuumBlockEntity
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2591
import net.minecraft.class_2680
import net.minecraft.class_4970
import net.minecraft.class_7924

object ModRegistry {
    /**
     * Each register only collects the lambdas handed to it; they run when init() calls register()
     * on it. So the vals below hold suppliers whose get() has no value before then.
     */
    private val BLOCKS = DeferredRegister.create(CobblemonWorkforce.MOD_ID, class_7924.field_41254)
    private val BLOCK_ENTITY_TYPES = DeferredRegister.create(CobblemonWorkforce.MOD_ID, class_7924.field_41255)
    private val ITEMS = DeferredRegister.create(CobblemonWorkforce.MOD_ID, class_7924.field_41197)

    /**
     * Besides the block, each call also queues an item under the same name in ITEMS. Registering
     * another item called, say, "poke_farm" would therefore clash with the block item.
     */
    val POKE_GENERATOR = block("poke_generator", ::PokeGeneratorBlock)
    val POKE_FARM = block("poke_farm", ::PokeFarmBlock)
    val POKE_VACUUM = block("poke_vacuum", ::PokeVacuumBlock)
    val POKE_MINER = block("poke_miner", ::PokeMinerBlock)
    val POKE_CRUSHER = block("poke_crusher", ::PokeCrusherBlock)
    val POKE_BREEDER = block("poke_breeder", ::PokeBreederBlock)
    val POKE_FURNACE = block("poke_furnace", ::PokeFurnaceBlock)
    val POKE_LUMBER = block("poke_lumber", ::PokeLumberBlock)

    /**
     * These reuse the block names as ids. This is allowed because each name lives in a separate
     * register. Each type's valid-block set is built from the single supplier passed in, so a type
     * accepts only its own machine.
     */
    val POKE_GENERATOR_BLOCK_ENTITY = blockEntity("poke_generator", POKE_GENERATOR, ::PokeGeneratorBlockEntity)
    val POKE_FARM_BLOCK_ENTITY = blockEntity("poke_farm", POKE_FARM, ::PokeFarmBlockEntity)
    val POKE_VACUUM_BLOCK_ENTITY = blockEntity("poke_vacuum", POKE_VACUUM, ::PokeVacuumBlockEntity)
    val POKE_MINER_BLOCK_ENTITY = blockEntity("poke_miner", POKE_MINER, ::PokeMinerBlockEntity)
    val POKE_CRUSHER_BLOCK_ENTITY = blockEntity("poke_crusher", POKE_CRUSHER, ::PokeCrusherBlockEntity)
    val POKE_BREEDER_BLOCK_ENTITY = blockEntity("poke_breeder", POKE_BREEDER, ::PokeBreederBlockEntity)
    val POKE_FURNACE_BLOCK_ENTITY = blockEntity("poke_furnace", POKE_FURNACE, ::PokeFurnaceBlockEntity)
    val POKE_LUMBER_BLOCK_ENTITY = blockEntity("poke_lumber", POKE_LUMBER, ::PokeLumberBlockEntity)

    /**
     * Unlike the machines, these have no block behind them; each is created with default item
     * settings.
     */
    val POKE_GENERATOR_SLOT_UPGRADE = item("poke_generator_slot_upgrade")
    val POKE_FARM_WATER_SLOT_UPGRADE = item("poke_farm_water_slot_upgrade")
    val POKE_FARM_NORMAL_SLOT_UPGRADE = item("poke_farm_normal_slot_upgrade")
    val POKE_MINER_FIRE_SLOT_UPGRADE = item("poke_miner_fire_slot_upgrade")
    val POKE_LUMBER_PLANT_SLOT_UPGRADE = item("poke_lumber_plant_slot_upgrade")
    val IRON_DUST = item("iron_dust")
    val COPPER_DUST = item("copper_dust")
    val GOLD_DUST = item("gold_dust")

    // Each machine also gets its block item, which carries the upgrade data when the block drops.
    private fun block(name: String, factory: (class_4970.class_2251) -> class_2248): RegistrySupplier<class_2248> {
        // The factory receives freshly created default settings. It runs only when BLOCKS is
        // flushed, so every machine block is constructed at that point and not when this object
        // loads.
        val block = BLOCKS.register(name) { factory(class_4970.class_2251.method_9637()) }
        // block.get() must stay inside the lambda: called here directly, it would run before the
        // block exists.
        ITEMS.register(name) { class_1747(block.get(), class_1792.class_1793()) }
        return block
    }

    /**
     * The supplier is passed in rather than the block itself, and block.get() runs only when
     * BLOCK_ENTITY_TYPES is flushed.
     */
    private fun <T : class_2586> blockEntity(
        name: String,
        block: RegistrySupplier<class_2248>,
        factory: (class_2338, class_2680) -> T,
    ): RegistrySupplier<class_2591<T>> =
        BLOCK_ENTITY_TYPES.register(name) { class_2591(factory, setOf(block.get()), null) }

    /**
     * Shared by the upgrade and dust items; each gets its own fresh settings object.
     */
    private fun item(name: String): RegistrySupplier<class_1792> =
        ITEMS.register(name) { class_1792(class_1792.class_1793()) }

    // Blocks go first: the block entity types and block items read them.
    fun init() {
        BLOCKS.register()
        BLOCK_ENTITY_TYPES.register()
        ITEMS.register()
    }
}
