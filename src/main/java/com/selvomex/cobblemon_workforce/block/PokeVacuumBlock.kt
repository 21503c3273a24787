/*
 * Runs the vacuum variant of the two-block Pokemon generator, where only the bottom half carries a
 * PokeVacuumBlockEntity and clicks on the top half are redirected one block down. On the server a
 * right-click opens the pasture screen for that entity, and the entity is ticked through its
 * companion tick. Survival breaking spills its stored items when block drops are enabled, and
 * replacing the block releases linked Pokemon. This class defines no upgrade items and no custom
 * drops.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeVacuumBlockEntity
import com.selvomex.cobblemon_workforce.pasture.WorkforcePastureBridge
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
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

class PokeVacuumBlock(properties: BlockBehaviour.Properties) : PokeGeneratorBlock(properties) {
    override fun codec(): MapCodec<out BaseEntityBlock> = CODEC

    override fun workTooltipLines(): List<String> = listOf(
        "1. Psychic/Ghost/Dark: Pulls nearby dropped items into adjacent chests.",
    )

    /**
     * Only the bottom half gets an entity, so the top returns null and lookups from it go to
     * pos.below().
     */
    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? =
        if (state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.BOTTOM) {
            PokeVacuumBlockEntity(pos, state)
        } else {
            null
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
        // The spill happens after the parent's break handling and only on the server, for
        // non-creative players with doBlockDrops on, from the bottom half.
        if (level is ServerLevel && !player.isCreative && level.gameRules.getBoolean(GameRules.RULE_DOBLOCKDROPS)
            && state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.BOTTOM
        ) {
            (blockEntity as? PokeVacuumBlockEntity)?.dropStoredItems(level, pos)
        }
    }

    /**
     * Binds the companion tick to the vacuum entity type; createTickerHelper returns null for any
     * other type.
     */
    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? =
        createTickerHelper(type, CobblemonWorkforceBlocks.POKE_VACUUM_BLOCK_ENTITY, PokeVacuumBlockEntity.Companion::tick)

    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult {
        // The client also returns SUCCESS so the hand swings, but only the server opens the
        // screen.
        if (!level.isClientSide && player is ServerPlayer) {
            // The block entity lives in the bottom half of the two-block structure.
            val basePos = if (state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.TOP) pos.below() else pos
            // A missing or mismatched entity still consumes the click without opening anything.
            val vacuum = level.getBlockEntity(basePos) as? PokeVacuumBlockEntity ?: return InteractionResult.SUCCESS
            WorkforcePastureBridge.open(player, basePos, vacuum)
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
        // Skipped when the block stays the same and only its state changes; the entity is read
        // before the parent call removes it.
        if (!state.`is`(newState.block) && state.getValue(PokeGeneratorBlock.PART) == PokeGeneratorBlock.GeneratorPart.BOTTOM) {
            (level.getBlockEntity(pos) as? PokeVacuumBlockEntity)?.releaseLinkedPokemon()
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }

    companion object {
        /**
         * Codec built from the properties-only constructor and returned by codec().
         */
        val CODEC: MapCodec<PokeVacuumBlock> = simpleCodec(::PokeVacuumBlock)
    }
}
