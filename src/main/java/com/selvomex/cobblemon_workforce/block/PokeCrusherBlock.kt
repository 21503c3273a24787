/*
 * Defines a two-part crusher block; only the bottom half holds a PokeCrusherBlockEntity, and the
 * block carries that entity's upgrade data through breaking and placing. Using the normal-slot
 * upgrade item on either half unlocks that slot on the bottom entity, while other clicks open the
 * entity through WorkforcePastureBridge. When the bottom half breaks, getDrops writes
 * saveUpgradeData into the dropped item, and setPlacedBy reads it back with loadUpgradeData.
 * playerDestroy spills stored items in survival when block drops are on, and removal releases
 * linked Pokemon before the superclass cleanup.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeCrusherBlockEntity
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

class PokeCrusherBlock(properties: BlockBehaviour.Properties) : PokeGeneratorBlock(properties) {
    companion object {
        @Suppress("DEPRECATION")
        val CODEC: MapCodec<PokeCrusherBlock> = simpleCodec(::PokeCrusherBlock)
    }

    override fun codec(): MapCodec<out BaseEntityBlock> = CODEC

    /**
     * Tooltip text describing what each Pokemon slot does.
     */
    override fun workTooltipLines(): List<String> = listOf(
        "1. Steel: Crushes raw ores, ore blocks, and ancient debris into 2x dust/scrap.",
        "2. Normal: Automatically transfers crushed items into adjacent chests.",
    )

    @Suppress("DEPRECATION")
    override fun useItemOn(
        stack: ItemStack,
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult,
    ): ItemInteractionResult {
        // Any other item, or an empty hand, passes on to default interaction, which reaches
        // useWithoutItem and opens the menu.
        if (!stack.`is`(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
        }

        // The client only reports success; the upgrade and item use happen on the server alone.
        if (level.isClientSide || player !is ServerPlayer) {
            return ItemInteractionResult.SUCCESS
        }

        val bottomPos = if (state.getValue(PART) == GeneratorPart.TOP) pos.below() else pos
        val crusher = level.getBlockEntity(bottomPos) as? PokeCrusherBlockEntity
            ?: return ItemInteractionResult.SUCCESS

        // upgradeNormalSlot returns false when the slot is already unlocked, so the item is kept
        // in that case. Creative players never lose the item.
        if (crusher.upgradeNormalSlot()) {
            if (!player.isCreative) {
                stack.shrink(1)
            }
            player.sendSystemMessage(Component.literal("Poke Crusher unlocked its Normal Pokemon slot."))
        } else {
            player.sendSystemMessage(Component.literal("This Poke Crusher already has its Normal Pokemon slot unlocked."))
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
        super.setPlacedBy(level, pos, state, placer, stack)
        if (level.isClientSide) {
            return
        }

        // Proceeds only when pos holds the crusher entity, that is, when the placed half is the
        // bottom.
        val crusher = level.getBlockEntity(pos) as? PokeCrusherBlockEntity ?: return
        // A stack without BLOCK_ENTITY_DATA, such as a freshly crafted one, leaves the entity's
        // upgrades at their defaults.
        stack.get(DataComponents.BLOCK_ENTITY_DATA)?.let { customData ->
            crusher.loadUpgradeData(customData.copyTag())
        }
    }

    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? {
        return if (state.getValue(PART) == GeneratorPart.BOTTOM) {
            PokeCrusherBlockEntity(pos, state)
        } else {
            null
        }
    }

    override fun getDrops(state: BlockState, builder: LootParams.Builder): List<ItemStack> {
        // Only the bottom half drops anything, so breaking the two-block crusher yields one item,
        // not two.
        if (state.getValue(PART) != GeneratorPart.BOTTOM) {
            return emptyList()
        }

        // If the loot context carries no crusher entity, the fallback is a plain item with no
        // upgrade data.
        val blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
        val drop = if (blockEntity is PokeCrusherBlockEntity) {
            blockEntity.toDroppedStack()
        } else {
            ItemStack(this)
        }
        return listOf(drop)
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
        // Stored items spill only on the server, outside creative, with the doBlockDrops rule on,
        // and for the bottom half. In any other case this method spills nothing.
        if (level is ServerLevel && !player.isCreative && level.gameRules.getBoolean(GameRules.RULE_DOBLOCKDROPS) && state.getValue(PART) == GeneratorPart.BOTTOM) {
            // The entity passed in is the one captured before the block was removed, since the
            // world no longer holds it at this point.
            val crusher = blockEntity as? PokeCrusherBlockEntity ?: return
            crusher.dropStoredItems(level, pos)
        }
    }

    @Suppress("DEPRECATION")
    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? = createTickerHelper(
        type,
        CobblemonWorkforceBlocks.POKE_CRUSHER_BLOCK_ENTITY,
        PokeCrusherBlockEntity.Companion::tick,
    )

    @Suppress("DEPRECATION")
    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult {
        if (level.isClientSide || player !is ServerPlayer) {
            return InteractionResult.SUCCESS
        }

        // The block entity lives in the bottom half
        val bottomPos = if (state.getValue(PART) == GeneratorPart.TOP) pos.below() else pos
        val crusher = level.getBlockEntity(bottomPos) as? PokeCrusherBlockEntity ?: return InteractionResult.SUCCESS
        WorkforcePastureBridge.open(player, bottomPos, crusher)
        return InteractionResult.SUCCESS
    }

    // Drops the block as an item that keeps its upgrade data
    private fun PokeCrusherBlockEntity.toDroppedStack(): ItemStack {
        return ItemStack(this@PokeCrusherBlock).also { stack ->
            BlockItem.setBlockEntityData(stack, CobblemonWorkforceBlocks.POKE_CRUSHER_BLOCK_ENTITY, saveUpgradeData())
        }
    }

    @Suppress("DEPRECATION")
    override fun onRemove(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        newState: BlockState,
        movedByPiston: Boolean,
    ) {
        // Same rule as on the breeder: release linked Pokemon only when the bottom half is
        // replaced by another block, before super.onRemove removes the entity.
        if (!state.`is`(newState.block) && state.getValue(PART) == GeneratorPart.BOTTOM) {
            val blockEntity = level.getBlockEntity(pos) as? PokeCrusherBlockEntity
            blockEntity?.releaseLinkedPokemon()
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }
}
