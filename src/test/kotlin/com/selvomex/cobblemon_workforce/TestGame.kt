package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ItemLike
import net.minecraft.world.level.block.Blocks
import stubs.loader.FabricStart
import stubs.loader.NeoForgeStart

/** A booted mod, a server with one level and one player: what the tests play with. */
class TestGame(loader: String = "fabric") {
    init {
        if (loader == "fabric") FabricStart.boot() else NeoForgeStart.boot()
    }

    val server = MinecraftServer()
    val level: ServerLevel = server.overworld()
    val player: ServerPlayer = server.addPlayer("Ash")

    init {
        // A dirt floor under y = 64 around the origin, so workers have ground to stand on.
        BlockPos.betweenClosed(BlockPos(-24, 63, -24), BlockPos(24, 63, 24)).forEach { level.setBlock(it, Blocks.DIRT.defaultBlockState(), 2) }
    }

    /** A Pokémon in the player's PC: one base stat for every stat, IVs 31, no EVs. */
    fun pokemon(name: String, type: ElementalType, level: Int = 50, base: Int = 100, second: ElementalType? = null): Pokemon {
        val pokemon = Pokemon(Species(name, Stats.entries.associateWith { base }, type, second), level)
        Stats.entries.forEach { pokemon.ivs[it] = 31 }
        Cobblemon.storage.getPC(player).add(pokemon)
        return pokemon
    }

    fun hold(stack: ItemStack) = player.setItemInHand(InteractionHand.MAIN_HAND, stack)

    /** Places the given block item at pos as the player would. */
    fun place(item: ItemLike, pos: BlockPos): Boolean {
        hold(ItemStack(item))
        return player.placeBlock(pos)
    }

    /** Right-clicks pos with an empty hand and puts the Pokémon in through the pasture screen it opens. */
    fun assign(pos: BlockPos, pokemon: Pokemon) {
        hold(ItemStack.EMPTY)
        player.useBlock(pos)
        CobblemonNetwork.sendToServer(player, PasturePokemonPacket(pokemon.uuid, lastOpened().pastureId))
    }

    fun lastOpened(): OpenPasturePacket = CobblemonNetwork.sentTo(player).filterIsInstance<OpenPasturePacket>().last()

    fun chat(): List<String> = player.receivedMessages

    fun tick(times: Int = 1) = server.tick(times)
}
