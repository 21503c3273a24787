/*
 * Implements a two-block-tall work station whose halves are told apart by the PART property. Only
 * the BOTTOM half owns a PokeLumberBlockEntity, so clicks on the TOP half are redirected one block
 * down. Upgrade items unlock slots, an empty hand opens the pasture screen, and ticking is handed
 * to PokeLumberBlockEntity.tick. When the block is broken, the bottom half drops an item carrying
 * the saved upgrade data. setPlacedBy reads that data back, so unlocked slots survive being picked
 * up and placed again.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeLumberBlockEntity
import com.selvomex.cobblemon_workforce.pasture.WorkforcePastureBridge
import com.selvomex.cobblemon_workforce.registry.ModRegistry

import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.ItemInteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.GameRules
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.storage.loot.LootParams
import net.minecraft.world.level.storage.loot.parameters.LootContextParams
import net.minecraft.world.phys.BlockHitResult

class PokeLumberBlock(properties: BlockBehaviour.Properties) : PokeGeneratorBlock(properties) {
    override fun codec(): MapCodec<out BaseEntityBlock> = CODEC

    /**
     * Shown as the block's work tooltip, one string per line, in this order.
     */
    override fun workTooltipLines() = listOf(
        "1. Fighting: Fells nearby trees with a punch combo.",
        "2. Grass: Breaks leaves and automatically replants saplings.",
        "3. Normal: Collects logs, sticks, and saplings into adjacent chests."
    )

    @Deprecated("Deprecated in Java")
    override fun useItemOn(
        stack: ItemStack,
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult
    ): ItemInteractionResult {
        // Only these two items are handled here. Any other stack passes to default interaction, so
        // an empty-hand style click reaches useWithoutItem.
        val isNormalUpgrade = stack.`is`(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        val isPlantUpgrade = stack.`is`(ModRegistry.POKE_LUMBER_PLANT_SLOT_UPGRADE.get())
        if (!isNormalUpgrade && !isPlantUpgrade) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
        }

        // The client reports SUCCESS without acting. Unlocking and chat messages happen only on
        // the server side for a ServerPlayer.
        if (level.isClientSide || player !is ServerPlayer) {
            return ItemInteractionResult.SUCCESS
        }

        // The TOP half has no block entity (see newBlockEntity), so its position is shifted to the
        // BOTTOM half below it.
        val basePos = if (state.getValue(PART) == GeneratorPart.TOP) pos.below() else pos
        val assistant = level.getBlockEntity(basePos) as? PokeLumberBlockEntity ?: return ItemInteractionResult.SUCCESS

        // The upgrade calls return false when the slot was already open. The item is then kept and
        // only the reminder message is sent.
        val upgraded = if (isPlantUpgrade) assistant.upgradePlantSlot() else assistant.upgradeNormalSlot()
        val slotName = if (isPlantUpgrade) "Plant" else "Normal"
        if (upgraded) {
            // Creative players unlock the slot without the upgrade item being used up.
            if (!player.isCreative) {
                stack.shrink(1)
            }
            player.sendSystemMessage(
                Component.literal("Wood Assistant unlocked its $slotName Pokemon slot.")
            )
        } else {
            player.sendSystemMessage(
                Component.literal("This Wood Assistant already has its $slotName Pokemon slot unlocked.")
            )
        }
        return ItemInteractionResult.SUCCESS
    }

    @Deprecated("Deprecated in Java")
    override fun setPlacedBy(
        level: Level,
        pos: BlockPos,
        state: BlockState,
        placer: LivingEntity?,
        stack: ItemStack
    ) {
        super.setPlacedBy(level, pos, state, placer, stack)
        if (level.isClientSide) {
            return
        }

        val assistant = level.getBlockEntity(pos) as? PokeLumberBlockEntity ?: return
        // This data is written by toDroppedStack when the block is broken. A stack without it
        // leaves the new entity at its defaults.
        stack.get(DataComponents.BLOCK_ENTITY_DATA)?.let { customData ->
            assistant.loadUpgradeData(customData.copyTag())
        }
    }

    /**
     * Returning null for the TOP half keeps a single entity per placed block, at the bottom
     * position.
     */
    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? {
        return if (state.getValue(PART) == GeneratorPart.BOTTOM) {
            PokeLumberBlockEntity(pos, state)
        } else {
            null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun getDrops(state: BlockState, builder: LootParams.Builder): List<ItemStack> {
        // The TOP half drops nothing, so breaking the full block yields exactly one item.
        if (state.getValue(PART) != GeneratorPart.BOTTOM) {
            return emptyList()
        }
        val assistant = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) as? PokeLumberBlockEntity
        // When the loot context has no lumber entity, a plain item without upgrade data is dropped
        // instead.
        return listOf(assistant?.toDroppedStack() ?: ItemStack(this))
    }

    @Deprecated("Deprecated in Java")
    override fun playerDestroy(
        level: Level,
        player: Player,
        pos: BlockPos,
        state: BlockState,
        blockEntity: BlockEntity?,
        tool: ItemStack
    ) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool)
        // Stored items are scattered only on the server, for non-creative players, and only while
        // doBlockDrops is on. Otherwise they are not dropped here.
        if (level !is ServerLevel || player.isCreative || !level.gameRules.getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
            return
        }
        if (state.getValue(PART) != GeneratorPart.BOTTOM) {
            return
        }
        (blockEntity as? PokeLumberBlockEntity)?.dropStoredItems(level, pos)
    }

    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>
    ): BlockEntityTicker<T>? {
        // createTickerHelper yields a ticker only when the requested type is the lumber entity
        // type. Any other type gets null.
        return createTickerHelper(
            type,
            CobblemonWorkforceBlocks.POKE_LUMBER_BLOCK_ENTITY,
            BlockEntityTicker { tickLevel, tickPos, tickState, entity ->
                PokeLumberBlockEntity.tick(tickLevel, tickPos, tickState, entity)
            }
        )
    }

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hit: BlockHitResult
    ): InteractionResult {
        if (level.isClientSide || player !is ServerPlayer) {
            return InteractionResult.SUCCESS
        }

        val basePos = if (state.getValue(PART) == GeneratorPart.TOP) pos.below() else pos
        val assistant = level.getBlockEntity(basePos) as? PokeLumberBlockEntity ?: return InteractionResult.SUCCESS
        // The bottom position and its entity are passed on, even when the TOP half was clicked.
        WorkforcePastureBridge.open(player, basePos, assistant)
        return InteractionResult.SUCCESS
    }

    @Deprecated("Deprecated in Java")
    override fun onRemove(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        newState: BlockState,
        movedByPiston: Boolean
    ) {
        // A state change that keeps the same block, such as a property update, does not release
        // anything. Linked Pokemon are released only when the bottom half is truly replaced.
        if (!state.`is`(newState.block) && state.getValue(PART) == GeneratorPart.BOTTOM) {
            (level.getBlockEntity(pos) as? PokeLumberBlockEntity)?.releaseLinkedPokemon()
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }

    /**
     * Builds the dropped item and stores the entity's upgrade data on it, in the form that
     * setPlacedBy later loads back.
     */
    private fun PokeLumberBlockEntity.toDroppedStack(): ItemStack = ItemStack(this@PokeLumberBlock).also { itemStack ->
        BlockItem.setBlockEntityData(itemStack, CobblemonWorkforceBlocks.POKE_LUMBER_BLOCK_ENTITY, saveUpgradeData())
    }

    companion object {
        /**
         * simpleCodec rebuilds the block from its properties alone through the constructor.
         */
        val CODEC: MapCodec<PokeLumberBlock> = simpleCodec(::PokeLumberBlock)
    }
}
