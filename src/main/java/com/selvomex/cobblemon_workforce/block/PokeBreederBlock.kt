/*
 * Defines a two-part block where only the bottom half holds a PokeBreederBlockEntity, and both
 * halves route clicks to that bottom entity. On the server, a click finds the bottom position and
 * passes it, with the entity, to WorkforcePastureBridge.open. The ticker drives
 * PokeBreederBlockEntity's tick. When the bottom half is replaced by a different block, the entity
 * releases its linked Pokemon before the superclass removal runs.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeBreederBlockEntity
import com.selvomex.cobblemon_workforce.pasture.WorkforcePastureBridge
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BaseEntityBlock
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityTicker
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.BlockHitResult

class PokeBreederBlock(properties: BlockBehaviour.Properties) : PokeGeneratorBlock(properties) {
    companion object {
        @Suppress("DEPRECATION")
        val CODEC: MapCodec<PokeBreederBlock> = simpleCodec(::PokeBreederBlock)
    }

    override fun codec(): MapCodec<out BaseEntityBlock> = CODEC

    /**
     * Tooltip text describing the work this block's Pokemon do.
     */
    override fun workTooltipLines(): List<String> = listOf(
        "1. Fairy/Normal/Psychic: Puts nearby animals into breeding mode.",
    )

    override fun newBlockEntity(pos: BlockPos, state: BlockState): BlockEntity? {
        // Only the bottom half gets an entity; the top returns null, so code acting on the top
        // half must look at pos.below().
        return if (state.getValue(PART) == GeneratorPart.BOTTOM) {
            PokeBreederBlockEntity(pos, state)
        } else {
            null
        }
    }

    /**
     * createTickerHelper yields a ticker only when the given type is POKE_BREEDER_BLOCK_ENTITY,
     * which leaves the entity-less top half without one.
     */
    @Suppress("DEPRECATION")
    override fun <T : BlockEntity> getTicker(
        level: Level,
        state: BlockState,
        type: BlockEntityType<T>,
    ): BlockEntityTicker<T>? = createTickerHelper(
        type,
        CobblemonWorkforceBlocks.POKE_BREEDER_BLOCK_ENTITY,
        PokeBreederBlockEntity.Companion::tick,
    )

    @Suppress("DEPRECATION")
    override fun useWithoutItem(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        player: Player,
        hit: BlockHitResult,
    ): InteractionResult {
        // The client only reports success so the hand swings; the menu is opened only on the
        // server.
        if (level.isClientSide || player !is ServerPlayer) {
            return InteractionResult.SUCCESS
        }

        // The block entity lives in the bottom half
        val bottomPos = if (state.getValue(PART) == GeneratorPart.TOP) pos.below() else pos
        // If the bottom position holds no breeder entity, the click is still consumed but nothing
        // opens.
        val breeder = level.getBlockEntity(bottomPos) as? PokeBreederBlockEntity ?: return InteractionResult.SUCCESS
        WorkforcePastureBridge.open(player, bottomPos, breeder)
        return InteractionResult.SUCCESS
    }

    @Suppress("DEPRECATION")
    override fun onRemove(
        state: BlockState,
        level: Level,
        pos: BlockPos,
        newState: BlockState,
        movedByPiston: Boolean,
    ) {
        // state.is(newState.block) is true for a mere state change of the same block, so linked
        // Pokemon are released only when the block is really replaced, and only from the bottom
        // half that owns the entity. This runs before super.onRemove, which removes the block
        // entity.
        if (!state.`is`(newState.block) && state.getValue(PART) == GeneratorPart.BOTTOM) {
            val blockEntity = level.getBlockEntity(pos) as? PokeBreederBlockEntity
            blockEntity?.releaseLinkedPokemon()
        }
        super.onRemove(state, level, pos, newState, movedByPiston)
    }
}
