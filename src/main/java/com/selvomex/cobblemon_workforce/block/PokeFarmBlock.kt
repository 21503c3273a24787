/*
 * Runs the Farm Assistant, a two-part generator block whose bottom half holds a
 * PokeFarmBlockEntity. Clicks on the top half are redirected one block down before the entity is
 * looked up. Using one of two upgrade items unlocks the Water or Normal slot, and an empty-hand
 * use passes the player, the base position and the entity to WorkforcePastureBridge.open. Unlocked
 * slots travel with the item: getDrops writes saveUpgradeData into the dropped stack, and
 * setPlacedBy reads it back through loadUpgradeData. When the bottom half is replaced by a
 * different block, releaseLinkedPokemon is called before the default removal runs.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeFarmBlockEntity
import com.selvomex.cobblemon_workforce.pasture.WorkforcePastureBridge
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.ItemInteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.context.BlockPlaceContext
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

class PokeFarmBlock(properties: BlockBehaviour.Properties) : PokeGeneratorBlock(properties) {
    override fun codec(): MapCodec<out BaseEntityBlock> = CODEC

    /**
     * One string per work type, in a fixed order; the leading numbers are part of the text itself.
     */
    override fun workTooltipLines(): List<String> {
        return listOf(
            "1. Grass: Harvests mature crops and berries.",
            "2. Water: Hydrates farmland and boosts crop growth.",
            "3. Normal: Collects drops into adjacent chests."
        )
    }

    /**
     * Only delegates, so placement behaviour is whatever PokeGeneratorBlock provides.
     */
    override fun getStateForPlacement(context: BlockPlaceContext): BlockState? {
        return super.getStateForPlacement(context)
    }

    override fun useItemOn(
        stack: ItemStack,
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        hit: BlockHitResult
    ): ItemInteractionResult {
        val isWaterUpgrade = stack.`is`(ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get())
        val isNormalUpgrade = stack.`is`(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        // Any other stack returns PASS_TO_DEFAULT_BLOCK_INTERACTION, so the game goes on to
        // useWithoutItem and the menu opens even while the player holds an unrelated item.
        if (!isWaterUpgrade && !isNormalUpgrade) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
        }
        // The client just reports success so the hand swings, and the upgrade itself runs only on
        // the server.
        if (level.isClientSide || player !is ServerPlayer) {
            return ItemInteractionResult.SUCCESS
        }

        // The block entity lives in the bottom half of the two-block structure.
        val basePos = if (state.getValue(PART) == GeneratorPart.TOP) pos.below() else pos
        // If no farm entity is found, nothing is unlocked and the stack is not consumed, but the
        // click still counts as handled.
        val assistant = level.getBlockEntity(basePos) as? PokeFarmBlockEntity ?: return ItemInteractionResult.SUCCESS

        // A false result is taken to mean the slot was already unlocked: the stack is kept and the
        // player gets a notice instead.
        val upgraded = if (isWaterUpgrade) assistant.upgradeWaterSlot() else assistant.upgradeNormalSlot()
        if (upgraded) {
            // Creative players keep their upgrade item.
            if (!player.isCreative) {
                stack.shrink(1)
            }
            val slotName = if (isWaterUpgrade) "Water" else "Normal"
            player.sendSystemMessage(Component.literal("Farm Assistant unlocked its $slotName Pokemon slot."))
        } else {
            val slotName = if (isWaterUpgrade) "Water" else "Normal"
            player.sendSystemMessage(Component.literal("This Farm Assistant already has its $slotName Pokemon slot unlocked."))
        }

        return ItemInteractionResult.SUCCESS
    }

    /**
     * The parent runs first, and the entity is then looked up at pos itself, so this only applies
     * when pos is the bottom half. A stack without BLOCK_ENTITY_DATA, such as a freshly crafted
     * item, leaves the entity's defaults untouched.
     */
    override fun setPlacedBy(level: Level, pos: BlockPos, state: BlockState, placer: LivingEntity?, stack: ItemStack) {
        super.setPlacedBy(level, pos, state, placer, stack)
        if (level.isClientSide) {
            return
        }

        val assistant = level.getBlockEntity(pos) as? PokeFarmBlockEntity ?: return
        stack.get(DataComponents.BLOCK_ENTITY_DATA)?.let { component ->
            assistant.loadUpgradeData(component.copyTag())
        }
    }

    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? {
        // The top half has no entity, which is why the interaction handlers shift to pos.below().
        return if (state.getValue(PART) == GeneratorPart.BOTTOM) PokeFarmBlockEntity(pos, state) else null
    }

    override fun getDrops(state: BlockState, builder: LootParams.Builder): List<ItemStack> {
        // Only the bottom half drops, so breaking the structure yields one item, not two.
        if (state.getValue(PART) != GeneratorPart.BOTTOM) {
            return emptyList()
        }
        val blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
        val droppedStack = if (blockEntity is PokeFarmBlockEntity) {
            blockEntity.toDroppedStack()
        } else {
            // Without an entity in the loot context, a plain item with no upgrade data drops.
            ItemStack(this)
        }
        return listOf(droppedStack)
    }

    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>
    ): BlockEntityTicker<T>? {
        // createTickerHelper returns null when the requested type is not POKE_FARM_BLOCK_ENTITY,
        // so only farm entities tick.
        return createTickerHelper(type, CobblemonWorkforceBlocks.POKE_FARM_BLOCK_ENTITY, PokeFarmBlockEntity.Companion::tick)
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
        val assistant = level.getBlockEntity(basePos) as? PokeFarmBlockEntity ?: return InteractionResult.SUCCESS
        WorkforcePastureBridge.open(player, basePos, assistant)
        return InteractionResult.SUCCESS
    }

    /**
     * The is() check skips state-only changes within this same block, so Pokemon are released only
     * when the block is really replaced. The entity is read before super, which removes it.
     */
    override fun onRemove(state: BlockState, level: Level, pos: BlockPos, newState: BlockState, movedByPiston: Boolean) {
        if (!state.`is`(newState.block) && state.getValue(PART) == GeneratorPart.BOTTOM) {
            val assistant = level.getBlockEntity(pos) as? PokeFarmBlockEntity
            assistant?.releaseLinkedPokemon()
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }

    // Keeps the unlocked slot upgrades on the dropped item.
    private fun PokeFarmBlockEntity.toDroppedStack(): ItemStack {
        return ItemStack(this@PokeFarmBlock).also { stack ->
            BlockItem.setBlockEntityData(
                stack,
                CobblemonWorkforceBlocks.POKE_FARM_BLOCK_ENTITY,
                saveUpgradeData()
            )
        }
    }

    companion object {
        val CODEC: MapCodec<PokeFarmBlock> = BaseEntityBlock.simpleCodec(::PokeFarmBlock)
    }
}
