/*
 * Tests the breeder machine in a TestGame world. Each test places one or more breeders staffed
 * with a Fairy Pokémon, spawns animals around them, ticks the server and reads the animals'
 * in-love timers. Together the tests pin down three behaviours: the pair chosen is the nearest
 * eligible pair in range; nothing happens while the default breeder_max_animals cap of 32 is
 * reached; and the interval shrinks with power within 100 to 360 ticks.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.Animal
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BreederTest {
    /**
     * The config file is deleted before the game starts, so the defaults apply, including a
     * 32-animal cap. As an instance initializer, this runs again for each test instance.
     */
    private val game = run { Files.deleteIfExists(Path.of("config", "cobblemon_workforce.properties")); TestGame() }
    private val breeder = BlockPos(0, 64, 0)

    /** Places a breeder and staffs it with a Fairy Pokémon; its visible worker stands 3 blocks south of the block. */
    private fun breeder(pos: BlockPos, level: Int = 50, base: Int = 95, evs: Int = 252) {
        game.place(CobblemonWorkforceBlocks.POKE_BREEDER, pos)
        game.assign(pos, game.pokemon("Clefairy", ElementalTypes.FAIRY, level, base).also { it.evs[Stats.SPECIAL_ATTACK] = evs })
    }

    /**
     * The animal is centred on its block. Age 0 makes an adult; a negative age such as -24000
     * makes a baby, which the breeder must skip.
     */
    private fun animal(type: EntityType<out Animal>, pos: BlockPos, age: Int = 0): Animal =
        type.create(game.level)!!.also {
            it.setPos(pos.x + 0.5, pos.y.toDouble(), pos.z + 0.5)
            it.setAge(age)
            game.level.addFreshEntity(it)
        }

    /**
     * An animal counts as loved while its in-love timer is positive. Counting these gives the
     * number of animals currently in love.
     */
    private fun loved(animal: Animal) = animal.getInLoveTime() > 0

    @Test
    fun `fairy helper of power 124 puts the nearest cow pair in love every 298 ticks`() {
        // Power 124 (base 95, level 50, 252 EVs): range 5, so both cows at the range's edge count.
        breeder(breeder)
        val first = animal(EntityType.COW, BlockPos(1, 64, 4))
        val second = animal(EntityType.COW, BlockPos(-5, 64, -5))
        // After 297 ticks neither cow is touched yet, which proves the first run falls exactly on
        // tick 298.
        game.tick(297)
        assertEquals(listOf(0, 0), listOf(first, second).map { it.getInLoveTime() })
        game.tick()
        // Set to 600 on tick 298, then one tick of the animals' own countdown.
        assertEquals(listOf(599, 599), listOf(first, second).map { it.getInLoveTime() })
    }

    @Test
    fun `the nearest pair of one kind that can fall in love, within range, is chosen`() {
        breeder(breeder)
        val sheep = animal(EntityType.SHEEP, BlockPos(2, 64, 2)) // near, but alone of its kind
        // This cow is the nearest one but is already in love. It ends at 702, which is 1000 minus
        // 298 ticks of its own countdown, so the breeder did not reset it.
        val loving = animal(EntityType.COW, BlockPos(0, 64, 2)).also { it.method_6476(1000) } // nearest, already in love
        val calf = animal(EntityType.COW, BlockPos(-1, 64, 3), age = -24000) // a baby is skipped
        val first = animal(EntityType.COW, BlockPos(1, 64, 4))
        val second = animal(EntityType.COW, BlockPos(-5, 64, -5))
        val chicken = animal(EntityType.CHICKEN, BlockPos(0, 64, -3))
        // The pigs stand at x = 7. They form a pair but lie beyond range 5, so they stay at 0.
        val pigs = listOf(animal(EntityType.PIG, BlockPos(7, 64, 0)), animal(EntityType.PIG, BlockPos(7, 64, 1))) // out of range 5
        game.tick(298)
        // The calf stays at 0, and the two adult cows at the range edge become the chosen pair.
        assertEquals(listOf(702, 0, 599, 599), listOf(loving, calf, first, second).map { it.getInLoveTime() })
        assertEquals(listOf(0, 0, 0, 0), (listOf(sheep, chicken) + pigs).map { it.getInLoveTime() })
    }

    @Test
    fun `no pair is put in love while breeder_max_animals (32) animals are in range`() {
        breeder(breeder)
        // betweenClosed reuses one mutable position, so immutable() copies each position before it
        // is stored. The box covers 11 × 4 = 44 spots, of which the first 32 are used.
        val herd = BlockPos.betweenClosed(BlockPos(-5, 64, 2), BlockPos(5, 64, 5)).map { it.immutable() }
            .take(32).map { animal(EntityType.COW, it) }
        // Two full intervals pass with the herd exactly at the cap of 32, and not one cow is put
        // in love.
        game.tick(298 * 2)
        assertEquals(0, herd.count(::loved))
        // Removing one cow brings the count in range to 31, under the cap, so the next run puts
        // one pair in love.
        herd.last().discard()
        game.tick(298)
        assertEquals(2, herd.count(::loved))
    }

    @Test
    fun `the interval is 360 - power over 2, between 100 and 360 ticks`() {
        // Power 1 (level 1) -> 360 ticks, range 4; power 124 -> 298; power 669 (base 255, level 100) -> 100, range 12.
        val breeders = listOf(BlockPos(-18, 64, 0), BlockPos(-6, 64, 0), BlockPos(10, 64, 0))
        // Level 1 with no EVs gives power 1. Since 360 - 1/2 still yields 360, halving the power
        // rounds down here.
        breeder(breeders[0], level = 1, base = 50, evs = 0)
        breeder(breeders[1])
        breeder(breeders[2], level = 100, base = 255)
        val pairs = breeders.map { listOf(animal(EntityType.COW, it.offset(1, 0, 4)), animal(EntityType.COW, it.offset(-1, 0, 4))) }
        val firstLove = IntArray(3)
        // Records the first tick on which both cows of each pair are in love. Breeders that have
        // already fired are not checked again.
        for (tick in 1..360) {
            game.tick()
            pairs.forEachIndexed { i, pair -> if (firstLove[i] == 0 && pair.all(::loved)) firstLove[i] = tick }
        }
        // 360 - 669/2 would fall below 100, so the strongest breeder is held at the floor of 100.
        assertEquals(listOf(360, 298, 100), firstLove.toList())
    }
}
