package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SmokeTest {
    @Test
    fun `generator makes energy`() {
        val game = TestGame()
        val pos = BlockPos(0, 64, 0)
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        val pika = game.pokemon("Pikachu", ElementalTypes.ELECTRIC, 50, 110)
        game.assign(pos, pika)
        println(game.chat())
        game.tick(10)
        val be = game.level.getBlockEntity(pos) as PokeGeneratorBlockEntity
        println(be.energyStored)
        assertEquals(true, be.energyStored > 0)
    }
}
