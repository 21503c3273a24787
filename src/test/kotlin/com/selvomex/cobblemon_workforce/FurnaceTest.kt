/*
 * Tests the Poke Furnace machine. A Fire Pokémon assigned to it fuels and speeds up vanilla
 * furnaces placed beside it, including beside its upper half. The speed formula, a private method,
 * is called directly through reflection to check its level branches and clamps. A sleeping Pokémon
 * stops both fuelling and speed-up, and a furnace with nothing to smelt is never lit. Each test
 * starts a fresh game without a config file.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.PokeGeneratorBlock
import com.selvomex.cobblemon_workforce.block.entity.PokeFurnaceBlockEntity
import com.selvomex.cobblemon_workforce.mixin.AbstractFurnaceBlockEntityAccessor
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.AbstractFurnaceBlock
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FurnaceTest {
    private val machine = BlockPos(0, 64, 0)
    private val game = run { Files.deleteIfExists(Path.of("config", "cobblemon_workforce.properties")); TestGame() }

    /**
     * Every furnace gets 8 raw iron in the input slot 0; fuel: true also adds one coal to slot 1.
     * Output is read from slot 2.
     */
    private fun furnace(pos: BlockPos, fuel: Boolean = false): AbstractFurnaceBlockEntity {
        game.place(Blocks.FURNACE, pos)
        val furnace = game.level.getBlockEntity(pos) as AbstractFurnaceBlockEntity
        furnace.setItem(0, ItemStack(Items.RAW_IRON, 8))
        if (fuel) furnace.setItem(1, ItemStack(Items.COAL))
        return furnace
    }

    private fun lit(pos: BlockPos) = game.level.getBlockState(pos).getValue(AbstractFurnaceBlock.LIT)

    @Test
    fun `a Fire Pokemon smelts raw iron beside the machine without fuel, five times faster`() {
        game.place(CobblemonWorkforceBlocks.POKE_FURNACE, machine)
        // offset(0, 1, 1) touches the machine's upper half, so furnaces beside either of its
        // blocks count.
        val boosted = furnace(machine.offset(0, 1, 1)) // beside the top half
        // The control furnace is far from the machine and burns coal at the vanilla pace of 200
        // ticks per item.
        val plain = furnace(BlockPos(10, 64, 10), fuel = true)
        // Level 50, base 110, IV 31: power 127, so x5.08.
        game.assign(machine, game.pokemon("Charmander", ElementalTypes.FIRE, 50, 110))
        assertTrue(game.chat().last().endsWith("is now heating this furnace."))

        var boostedTicks = 0
        var plainTicks = 0
        for (tick in 1..210) {
            game.tick()
            if (boostedTicks == 0 && !boosted.getItem(2).isEmpty) boostedTicks = tick
            if (plainTicks == 0 && !plain.getItem(2).isEmpty) plainTicks = tick
        }
        assertEquals(200, plainTicks)
        assertTrue(boostedTicks in 38..41, "boosted smelt took $boostedTicks ticks")
        assertEquals("minecraft:iron_ingot", BuiltInRegistries.ITEM.getKey(boosted.getItem(2).item).toString())
        // The empty fuel slot together with a lit furnace shows the burn comes from the machine,
        // not from coal.
        assertTrue(boosted.getItem(1).isEmpty && lit(machine.offset(0, 1, 1)))
    }

    @Test
    fun `speed is the level multiplier times the clamped power, in two level branches`() {
        game.place(CobblemonWorkforceBlocks.POKE_FURNACE, machine)
        val be = game.level.getBlockEntity(machine) as PokeFurnaceBlockEntity
        // Reflection is used because the method is private. Renaming it or changing its parameter
        // type breaks this test at run time, not at compile time.
        val speedOf = PokeFurnaceBlockEntity::class.java
            .getDeclaredMethod("speedMultiplierFor", PokeFurnaceBlockEntity.StoredPokemon::class.java)
            .apply { isAccessible = true }
        fun speed(level: Int, power: Int): Double {
            val id = UUID.randomUUID()
            // Only level and power vary here; the four ids and the names are filler values.
            return speedOf.invoke(be, PokeFurnaceBlockEntity.StoredPokemon(id, id, id, id, "Ash", "Ponyta", level, power)) as Double
        }
        // Up to level 50, speed follows 1.25 + (level - 1) × 2.75 / 49, which reaches exactly 4.0
        // at level 50. At power 100 the power factor is 1.0.
        assertEquals(1.25 + 24 * 2.75 / 49, speed(25, 100), 1e-9)
        // Above level 50 the expected values (6.0 at level 75, 8.0 at level 100) both fit 4 +
        // (level - 50) × 4 / 50.
        assertEquals(6.0, speed(75, 100), 1e-9)
        // Power counts between 0.85 and 1.3; levels count between 1 and 100.
        assertEquals(4.0 * 0.85, speed(50, 13), 1e-9)
        assertEquals(8.0 * 1.3, speed(100, 262), 1e-9)
        // Level 0 counts as level 1 (1.25), and power 1 counts as the 0.85 floor.
        assertEquals(1.25 * 0.85, speed(0, 1), 1e-9)
        // Level 150 counts as level 100, giving 8.0.
        assertEquals(8.0, speed(150, 100), 1e-9)
    }

    @Test
    fun `no fuel and no speed-up with the Pokemon asleep or for an empty furnace`() {
        game.place(CobblemonWorkforceBlocks.POKE_FURNACE, machine)
        val furnacePos = machine.offset(1, 0, 0)
        val furnace = furnace(furnacePos)
        val emptyPos = machine.offset(-1, 0, 0)
        game.place(Blocks.FURNACE, emptyPos)
        val ponyta = game.pokemon("Ponyta", ElementalTypes.FIRE, 50, 110)
        game.assign(machine, ponyta)
        // Sleep is applied after assignment, so the machine has to notice a status change on a
        // Pokémon it already holds.
        ponyta.status = PersistentStatusContainer(Statuses.SLEEP)
        game.tick(250)
        assertTrue(furnace.getItem(2).isEmpty)
        assertFalse(lit(furnacePos))
        // The machine's own ON state is off as well while its Pokémon sleeps.
        assertFalse(game.level.getBlockState(machine).getValue(PokeGeneratorBlock.ON))

        // Awake again: the furnace with input lights at once, the empty one never does.
        ponyta.status = null
        // A single tick after waking is enough to light the furnace that has input.
        game.tick()
        assertTrue(lit(furnacePos))
        game.tick(100)
        assertFalse(lit(emptyPos))
        // A lit time of 0 shows the empty furnace was never given any burn time, not merely that
        // it is unlit.
        assertEquals(0, (game.level.getBlockEntity(emptyPos) as AbstractFurnaceBlockEntityAccessor).`cobblemon_workforce$getLitTime`())
        assertTrue(game.level.getBlockState(machine).getValue(PokeGeneratorBlock.ON))
    }
}
