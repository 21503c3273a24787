/*
 * Runs one Poke Generator in a TestGame started with "neoforge". A level-50 Electric Pokemon is
 * assigned and the store fills for ten ticks. The test then probes the block's energy capability
 * on the west face: it tries to insert, then extracts in simulation and for real. In a second
 * stage, a capability-backed battery is placed on the east neighbour, and the test checks that one
 * tick pushes only what that battery accepts. The battery capability is registered before anything
 * is placed, so the smooth stone set later already resolves to it.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.Blocks
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.energy.EnergyStorage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The Poke Generator on NeoForge: energy out through Capabilities.EnergyStorage.BLOCK. */
class GeneratorNeoForgeTest {
    @Test
    fun `energy goes into a neighbour's IEnergyStorage and a neighbour can pull it`() {
        // The config file is removed before the game is built, so default settings apply;
        // GeneratorTest writes this file in its sleep test.
        Files.deleteIfExists(Path.of("config", "cobblemon_workforce.properties"))
        val game = TestGame("neoforge")
        // A battery another mod offers on smooth stone, taking at most 300 RF a call.
        val battery = EnergyStorage(100000, 300, 0)
        // The provider ignores all of its arguments and returns the same battery for every smooth
        // stone block.
        RegisterCapabilitiesEvent().registerBlock(Capabilities.EnergyStorage.BLOCK, { _, _, _, _, _ -> battery }, Blocks.SMOOTH_STONE)
        val pos = BlockPos(0, 64, 0)
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        val generator = game.level.getBlockEntity(pos) as PokeGeneratorBlockEntity
        val pika = game.pokemon("Pikachu", ElementalTypes.ELECTRIC, 50, 110).also { it.evs[Stats.ATTACK] = 252 }
        game.assign(pos, pika)
        game.tick(10)
        // Ten ticks at 144 RF per tick gives 1440.
        assertEquals(1440, generator.energyStored)

        // The `!!` turns a missing capability on the west face into an immediate test failure.
        val storage = game.level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.WEST)!!
        // Inserting moves nothing: the generator accepts no energy from outside.
        assertEquals(0, storage.receiveEnergy(100, false))
        // With simulate set to true, the call reports 400 without draining anything, so the real
        // extraction below still starts from 1440.
        assertEquals(400, storage.extractEnergy(400, true))
        assertEquals(400, storage.extractEnergy(400, false))
        // 1440 − 400 = 1040.
        assertEquals(1040, generator.energyStored)

        // Flag 3 makes the block change update neighbours and reach clients, so the generator sees
        // a new neighbour that exposes the capability.
        game.level.setBlock(pos.relative(Direction.EAST), Blocks.SMOOTH_STONE.defaultBlockState(), 3)
        game.tick()
        // 1040 + 144 made; the battery takes 300, the generator loses exactly that.
        assertEquals(300, battery.energyStored)
        // Here the battery's limit of 300 per call is what bounds the push, not the generator's
        // own per-side limit.
        assertEquals(884, generator.energyStored)
    }
}
