/*
 * Runs a two-block Pokemon mining machine in which only the bottom half holds a
 * PokeMinerBlockEntity, so clicks on the top half are first redirected one block down. Upgrade
 * items used on it unlock a Normal, Water or Fire slot on that entity. Those unlocks travel with
 * the item: drops write the entity's upgrade data into the dropped stack, and placement reads it
 * back. A right-click without an upgrade item opens the pasture screen through
 * WorkforcePastureBridge, survival breaking spills stored items when block drops are on, and
 * replacing the block releases linked Pokemon.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeMinerBlockEntity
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

class PokeMinerBlock(properties: BlockBehaviour.Properties) : PokeGeneratorBlock(properties) {
    override fun codec(): MapCodec<out BaseEntityBlock> = CODEC

    /**
     * Static tooltip text handed to the parent block; no logic in this class reads these lines.
     */
    override fun workTooltipLines(): List<String> = listOf(
        "1. Rock: Mines stone, deepslate, and netherrack/obsidian (Lv. 80+).",
        "2. Normal: Collects ores and stone into adjacent chests.",
        "3. Water + Fire: Regenerate mined stone right after breaking (level-gated).",
    )

    override fun useItemOn(
        stack: ItemStack,
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult,
    ): ItemInteractionResult {
        val isNormalUpgrade = stack.`is`(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        val isWaterUpgrade = stack.`is`(ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get())
        val isFireUpgrade = stack.`is`(ModRegistry.POKE_MINER_FIRE_SLOT_UPGRADE.get())
        // Any other item passes to the default interaction, which lets useWithoutItem run and open
        // the pasture screen instead.
        if (!isNormalUpgrade && !isWaterUpgrade && !isFireUpgrade) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
        }
        // Only the server applies the upgrade, while the client also returns SUCCESS so the hand
        // swing still shows.
        if (!level.isClientSide && player is ServerPlayer) {
            // The block entity lives in the bottom half of the two-block structure.
            val basePos = if (state.getValue(PokeGeneratorBlock.PART) == GeneratorPart.TOP) pos.below() else pos
            // If no miner entity is found at the base, the click is still consumed and the item is
            // kept.
            val miner = level.getBlockEntity(basePos) as? PokeMinerBlockEntity ?: return ItemInteractionResult.SUCCESS

            // The else branch is reached only for the Fire upgrade because of the guard above, and
            // each upgrade call reports whether the slot was newly unlocked.
            val (added, slotName) = when {
                isNormalUpgrade -> miner.upgradeNormalSlot() to "Normal"
                isWaterUpgrade -> miner.upgradeWaterSlot() to "Water"
                else -> miner.upgradeFireSlot() to "Fire"
            }
            if (added) {
                // Creative players keep the item, and an already unlocked slot never consumes one,
                // since shrink runs only when added is true.
                if (!player.isCreative) {
                    stack.shrink(1)
                }
                player.sendSystemMessage(Component.literal("Poke Miner unlocked its $slotName Pokemon slot."))
            } else {
                player.sendSystemMessage(Component.literal("This Poke Miner already has its $slotName Pokemon slot unlocked."))
            }
            return ItemInteractionResult.SUCCESS
        }
        return ItemInteractionResult.SUCCESS
    }

    override fun setPlacedBy(
        level: Level,
        pos: BlockPos,
        state: BlockState,
        placer: LivingEntity?,
        stack: ItemStack,
    ) {
        // After the parent's placement handling, any block-entity data stored on the item by
        // toDroppedStack is copied onto the new entity, so a broken and re-placed miner keeps its
        // unlocked slots.
        super.setPlacedBy(level, pos, state, placer, stack)
        if (!level.isClientSide) {
            val miner = level.getBlockEntity(pos) as? PokeMinerBlockEntity ?: return
            stack.get(DataComponents.BLOCK_ENTITY_DATA)?.let { blockEntityData ->
                miner.loadUpgradeData(blockEntityData.copyTag())
            }
        }
    }

    /**
     * Only the bottom half gets an entity and the top returns null, which is why every lookup from
     * the top uses pos.below().
     */
    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? =
        if (state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.BOTTOM) {
            PokeMinerBlockEntity(pos, state)
        } else {
            null
        }

    override fun getDrops(state: BlockState, builder: LootParams.Builder): List<ItemStack> {
        // The top half drops nothing, so breaking the structure yields one item, taken from the
        // bottom half.
        if (state.getValue(PokeGeneratorBlock.PART) != PokeGeneratorBlock.GeneratorPart.BOTTOM) {
            return emptyList()
        }

        val blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
        // If the loot context carries no miner entity, a plain stack without upgrade data drops
        // instead.
        val stack = if (blockEntity is PokeMinerBlockEntity) toDroppedStack(blockEntity) else ItemStack(this)
        return listOf(stack)
    }

    override fun playerDestroy(
        level: Level,
        player: Player,
        pos: BlockPos,
        state: BlockState,
        blockEntity: BlockEntity?,
        tool: ItemStack,
    ) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool)
        // Stored items spill only on the server, only for a non-creative player, only with
        // doBlockDrops on and only from the bottom half, after the parent's break handling.
        if (level is ServerLevel && !player.isCreative && level.gameRules.getBoolean(GameRules.RULE_DOBLOCKDROPS)
            && state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.BOTTOM
        ) {
            (blockEntity as? PokeMinerBlockEntity)?.dropStoredItems(level, pos)
        }
    }

    /**
     * Binds the companion tick to the miner entity type; createTickerHelper returns null when the
     * requested type differs.
     */
    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? =
        createTickerHelper(type, CobblemonWorkforceBlocks.POKE_MINER_BLOCK_ENTITY, PokeMinerBlockEntity.Companion::tick)

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult {
        if (!level.isClientSide && player is ServerPlayer) {
            // For example, a click on the top half at y=65 resolves to the entity stored at y=64.
            val basePos = if (state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.TOP) pos.below() else pos
            val miner = level.getBlockEntity(basePos) as? PokeMinerBlockEntity ?: return InteractionResult.SUCCESS
            WorkforcePastureBridge.open(player, basePos, miner)
            return InteractionResult.SUCCESS
        }
        return InteractionResult.SUCCESS
    }

    override fun onRemove(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        newState: BlockState,
        movedByPiston: Boolean,
    ) {
        // state.is(newState.block) is true when only a property of the same block changes, so
        // Pokemon are released only when the miner is truly replaced, and the entity is read
        // before the parent call removes it.
        if (!state.`is`(newState.block) && state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.BOTTOM) {
            (level.getBlockEntity(pos) as? PokeMinerBlockEntity)?.releaseLinkedPokemon()
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }

    private fun toDroppedStack(blockEntity: PokeMinerBlockEntity): ItemStack {
        val stack = ItemStack(this)
        // Stores the entity's upgrade data in the stack's block-entity component, which
        // setPlacedBy loads again on placement.
        BlockItem.setBlockEntityData(stack, CobblemonWorkforceBlocks.POKE_MINER_BLOCK_ENTITY, blockEntity.saveUpgradeData())
        return stack
    }

    companion object {
        /**
         * Codec built from the properties-only constructor and returned by codec().
         */
        val CODEC: MapCodec<PokeMinerBlock> = simpleCodec(::PokeMinerBlock)
    }
}
