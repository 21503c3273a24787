/*
 * Runs the Poke Furnace, a two-part generator block whose bottom half alone holds a
 * PokeFurnaceBlockEntity. Clicks on the top half are redirected one block down, and an empty-hand
 * use passes the player, the base position and the entity to WorkforcePastureBridge.open. Held
 * items are never handled here. When a survival player breaks the block and block drops are
 * enabled, the entity's inventory is dropped. Replacing the bottom half with another block calls
 * releaseLinkedPokemon before the default removal.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeFurnaceBlockEntity
import com.selvomex.cobblemon_workforce.pasture.WorkforcePastureBridge
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.ItemInteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.GameRules
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult

class PokeFurnaceBlock(properties: BlockBehaviour.Properties) : PokeGeneratorBlock(properties) {
    override fun codec(): MapCodec<out BaseEntityBlock> = CODEC

    override fun workTooltipLines(): List<String> {
        // A single work line, because this block has only a Fire slot.
        return listOf("1. Fire: Fuels adjacent furnaces without coal and speeds up smelting.")
    }

    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? {
        // The top half gets no entity, so every lookup targets the bottom position.
        return if (state.getValue(PART) == GeneratorPart.BOTTOM) PokeFurnaceBlockEntity(pos, state) else null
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
        // Every held item falls through to default handling, so useWithoutItem opens the menu
        // whatever the player holds.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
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

        // The block entity lives in the bottom half of the two-block structure.
        val basePos = if (state.getValue(PART) == GeneratorPart.TOP) pos.below() else pos
        // If no furnace entity is found, no screen opens, yet the click still counts as handled.
        val furnace = level.getBlockEntity(basePos) as? PokeFurnaceBlockEntity ?: return InteractionResult.SUCCESS
        WorkforcePastureBridge.open(player, basePos, furnace)
        return InteractionResult.SUCCESS
    }

    /**
     * The blockEntity parameter is the entity captured before removal, so its inventory is still
     * reachable here. Items drop only on the server, for non-creative players, with doBlockDrops
     * on, and only when the bottom half is broken.
     */
    override fun playerDestroy(level: Level, player: Player, pos: BlockPos, state: BlockState, blockEntity: BlockEntity?, tool: ItemStack) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool)
        if (level is ServerLevel && !player.isCreative && level.gameRules.getBoolean(GameRules.RULE_DOBLOCKDROPS)
            && state.getValue(PART) == GeneratorPart.BOTTOM) {
            (blockEntity as? PokeFurnaceBlockEntity)?.dropInventory(level, pos)
        }
    }

    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>
    ): BlockEntityTicker<T>? {
        // createTickerHelper yields null for any type other than POKE_FURNACE_BLOCK_ENTITY.
        return createTickerHelper(type, CobblemonWorkforceBlocks.POKE_FURNACE_BLOCK_ENTITY, PokeFurnaceBlockEntity.Companion::tick)
    }

    override fun onRemove(state: BlockState, level: Level, pos: BlockPos, newState: BlockState, movedByPiston: Boolean) {
        // State changes within this same block are skipped, and the entity is fetched before super
        // removes it.
        if (!state.`is`(newState.block) && state.getValue(PART) == GeneratorPart.BOTTOM) {
            val furnace = level.getBlockEntity(pos) as? PokeFurnaceBlockEntity
            furnace?.releaseLinkedPokemon()
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }

    companion object {
        /**
         * Built only from the block properties, through simpleCodec.
         */
        val CODEC: MapCodec<PokeFurnaceBlock> = BaseEntityBlock.simpleCodec(::PokeFurnaceBlock)
    }
}
