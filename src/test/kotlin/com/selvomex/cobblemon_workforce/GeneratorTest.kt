/*
 * Exercises the Poke Generator through TestGame, using a Raichu built so that it yields 144 RF per
 * tick at level 50. The tests cover generation and the ON block state, slot upgrades and the slot
 * count carried on the dropped item, and Team Reborn EnergyStorage both ways: neighbours pull from
 * the generator, and it pushes into neighbours. They also cover the client PC picker, the server's
 * checks on a pick, level scaling, the sleep pause switched through the properties file, per-side
 * output caps and the 100000 storage cap. Batteries are smooth stone blocks whose storage lives in
 * a companion map that the SIDED lookup reads, so a battery exists only after battery() has placed
 * the stone and recorded it.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.PokeGeneratorBlock
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import com.selvomex.cobblemon_workforce.net.OpenPokeGeneratorMessage
import com.selvomex.cobblemon_workforce.net.SelectPokeGeneratorPokemonMessage
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import dev.architectury.networking.NetworkManager
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import team.reborn.energy.api.EnergyStorage
import team.reborn.energy.api.base.SimpleEnergyStorage

/** The Poke Generator on Fabric: generation, upgrades, drops, Team Reborn export and the PC picker. */
class GeneratorTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh game, with any properties
     * file left by the sleep test deleted first.
     */
    private val game = run { Files.deleteIfExists(Path.of("config", "cobblemon_workforce.properties")); TestGame() }
    private val pos = BlockPos(0, 64, 0)

    /**
     * The block entity is looked up again on every call; the cast fails if nothing has been placed
     * at pos.
     */
    private fun generator() = game.level.getBlockEntity(pos) as PokeGeneratorBlockEntity

    /** Electric, base Atk 55 and Sp. Atk 110, IVs 31, 252 Sp. Atk EVs: 144 RF/t at level 50. */
    private fun raichu(level: Int = 50) = Pokemon(Species("Raichu", mapOf(Stats.ATTACK to 55, Stats.SPECIAL_ATTACK to 110), ElementalTypes.ELECTRIC), level).also {
        Stats.entries.forEach { stat -> it.ivs[stat] = 31 }
        it.evs[Stats.SPECIAL_ATTACK] = 252
        // Each Raichu made here also lands in the player's PC, which is where the picker tests
        // find it.
        Cobblemon.storage.getPC(game.player).add(it)
    }

    /**
     * The Pokemon is returned so that tests can later change its level or status.
     */
    private fun placeWithRaichu(level: Int = 50): Pokemon {
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        return raichu(level).also { game.assign(pos, it) }
    }

    /** Energy the generator gains in one tick. */
    private fun rate(): Int {
        val before = generator().energyStored
        // The result is the net change over one tick, so energy pushed into a neighbouring battery
        // or cut off by the storage cap makes it smaller.
        game.tick()
        return generator().energyStored - before
    }

    /** A battery another mod offers on smooth stone: a Team Reborn storage found through EnergyStorage.SIDED. */
    private fun battery(at: BlockPos, maxInsert: Long = 100000): SimpleEnergyStorage {
        // The stone goes in first; the companion lookup then returns whatever the map holds for
        // this position.
        game.level.setBlock(at, Blocks.SMOOTH_STONE.defaultBlockState(), 3)
        // The arguments are capacity, maxInsert and maxExtract. The storage is recorded under an
        // immutable copy so that the key cannot change after it is stored.
        return SimpleEnergyStorage(100000, maxInsert, 100000).also { batteries[at.immutable()] = it }
    }

    @Test
    fun `an Electric Pokemon fills the generator and turns it on`() {
        placeWithRaichu()
        // Assignment posts a chat line naming the rate and the stat it comes from.
        assertEquals("Raichu is now producing 144 RF/t from Sp. Attack Base Stat.", game.chat().last())
        game.tick(10)
        // 10 ticks × 144 = 1440.
        assertEquals(1440, generator().energyStored)
        assertEquals(true, game.level.getBlockState(pos).getValue(PokeGeneratorBlock.ON))
    }

    @Test
    fun `slot upgrades are used up, kept at the limit and carried by the dropped item`() {
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        // Five upgrade items are held; four are used below and one is left for the limit checks.
        val upgrades = ItemStack(ModRegistry.POKE_GENERATOR_SLOT_UPGRADE.get(), 5)
        game.hold(upgrades)
        // The test expects a use on the block above pos to reach the generator. Each use consumes
        // one item, 5 → 1, and the message shows 5 slots after four uses, so the generator starts
        // at one slot.
        repeat(4) { game.player.useBlock(pos.above()) }
        assertEquals("Poke Power Generator upgraded to 5 Pokemon slots.", game.chat().last())
        assertEquals(1, upgrades.count)
        // In creative, the fifth upgrade raises the count to 6 without consuming the item, which
        // is why the count is still 1 below.
        game.player.setCreative(true)
        game.player.useBlock(pos)
        game.player.setCreative(false)
        assertEquals(6, generator().unlockedSlots)
        // At 6 slots, a survival use is refused and the held item is left as it was.
        game.player.useBlock(pos)
        assertEquals("This Poke Power Generator already has the maximum number of Pokemon slots.", game.chat().last())
        assertEquals(1, upgrades.count)

        game.player.breakBlock(pos)
        // Every item entity within 3 blocks is gathered; the only one expected is the generator
        // item.
        val drops = game.level.getEntitiesOfClass(ItemEntity::class.java, AABB(pos).inflate(3.0)).map { it.item }
        assertEquals(1, drops.size)
        // The unlocked slot count travels in BLOCK_ENTITY_DATA under the key UnlockedSlots.
        assertEquals(6, drops[0].get(DataComponents.BLOCK_ENTITY_DATA)!!.copyTag().getInt("UnlockedSlots"))
        game.hold(drops[0])
        // Placing the dropped item three blocks east should restore the 6 slots from that data.
        game.player.placeBlock(pos.relative(Direction.EAST, 3))
        assertEquals(6, (game.level.getBlockEntity(pos.relative(Direction.EAST, 3)) as PokeGeneratorBlockEntity).unlockedSlots)
    }

    @Test
    fun `energy goes into a Team Reborn battery and a neighbour can pull it`() {
        placeWithRaichu()
        game.tick(10)
        // The generator is looked up from its west face, where no battery sits.
        val storage = EnergyStorage.SIDED.find(game.level, pos, Direction.WEST)!!
        // The insert moves 0 even with the transaction committed, because the generator accepts no
        // input.
        Transaction.openOuter().use { assertEquals(0L, storage.insert(100, it)); it.commit() }
        // This transaction is closed by `use` without a commit, so the extraction is rolled back
        // and 1440 remains.
        Transaction.openOuter().use { assertEquals(400L, storage.extract(400, it)) }
        assertEquals(1440, generator().energyStored)
        // This time the commit makes the 400 RF extraction stick.
        Transaction.openOuter().use { storage.extract(400, it); it.commit() }
        assertEquals(1040, generator().energyStored)

        val battery = battery(pos.relative(Direction.EAST))
        game.tick(5)
        // 1040 left and 5 × 144 made, all pushed east (1024 at most in one tick).
        assertEquals(1760L, battery.amount)
        // The store ends empty: everything held or made has gone into the east battery.
        assertEquals(0, generator().energyStored)
    }

    @Test
    fun `an Electric Pokemon is picked from the PC screen`() {
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        // The player stands 2 blocks from the generator, well inside the 9 blocks the server test
        // accepts.
        game.player.setPos(2.5, 64.0, 0.5)
        NetworkManager.setClientPlayer(game.player)
        // The PC is emptied first so that the only Pokemon in it are the ones made below.
        val pc = Cobblemon.storage.getPC(game.player).also { pc -> pc.forEach { pc.remove(it) } }
        val pika = raichu()
        val fire = game.pokemon("Charmander", ElementalTypes.FIRE)
        val fainted = raichu().also { it.currentHealth = 0 }
        val tethered = raichu().also { it.tetheringId = UUID.randomUUID() }
        // A client-side copy of the PC is stored under its uuid so that the picker screen can read
        // it.
        CobblemonClient.storage.pcStores[pc.uuid] = ClientPC(pc)

        // Sending this message to the player opens the PCGUI tied to this generator.
        OpenPokeGeneratorMessage(pos, pc.uuid).sendTo(game.player)
        val screen = Minecraft.getInstance().screen as PCGUI
        // Of the four Pokemon made here, the Fire, fainted and tethered ones are left out of the
        // selectable list.
        assertEquals(listOf(pika), screen.selectablePokemon())
        listOf(fire, fainted, tethered).forEach { screen.select(it) }
        // Selecting any of the rejected Pokemon changes nothing: the rate stays at 0.
        assertEquals(0, generator().generationRate)
        screen.select(pika)
        // A valid pick closes the screen.
        assertNull(Minecraft.getInstance().screen)
        assertEquals("Raichu is now producing 144 RF/t from Sp. Attack Base Stat.", game.chat().last())
    }

    @Test
    fun `the server refuses far, full, non-Electric, fainted and tethered picks`() {
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        NetworkManager.setClientPlayer(game.player)
        val pika = raichu()
        // A pick sends the select message as the client and yields the newest chat line, or null
        // when no line exists.
        val pick = { p: Pokemon -> SelectPokeGeneratorPokemonMessage(pos, p.uuid).sendToServer(); game.chat().lastOrNull() }
        game.player.setPos(10.5, 64.5, 0.5)
        // At 10 blocks from the block's centre the pick is dropped without any chat line.
        assertNull(pick(pika))
        // At 9 blocks the range check passes, so the messages below come from the later checks.
        game.player.setPos(9.5, 64.5, 0.5)
        assertEquals("Only Electric-type Pokemon can power this generator.", pick(game.pokemon("Charmander", ElementalTypes.FIRE)))
        assertEquals("Fainted Pokemon cannot power this generator.", pick(raichu().also { it.currentHealth = 0 }))
        assertEquals("That Pokemon is already assigned somewhere else.", pick(raichu().also { it.tetheringId = UUID.randomUUID() }))
        assertEquals("Raichu is now producing 144 RF/t from Sp. Attack Base Stat.", pick(pika))
        // Without slot upgrades the generator holds one Pokemon, so a second valid Raichu is
        // refused.
        assertEquals("This Poke Power Generator is full.", pick(raichu()))
    }

    @Test
    fun `power follows the level branches`() {
        val pokemon = placeWithRaichu(50)
        game.tick()
        assertEquals(144, rate())
        pokemon.level = 100
        // At level 100 the rate doubles: 144 → 288.
        assertEquals(288, rate())
    }

    @Test
    fun `a sleeping Pokemon pauses the generator while the config says so`() {
        val pokemon = placeWithRaichu()
        game.tick()
        pokemon.status = PersistentStatusContainer(Statuses.SLEEP)
        // A sleeping Pokemon produces nothing and switches the ON state off.
        assertEquals(0, rate())
        assertEquals(false, game.level.getBlockState(pos).getValue(PokeGeneratorBlock.ON))
        Files.writeString(Path.of("config", "cobblemon_workforce.properties"), "sleep_status_pauses_machines=false\n")
        try {
            // The properties file is read again, so the new setting takes effect without
            // rebuilding the game.
            CobblemonWorkforceConfig.load()
            assertEquals(144, rate())
            assertEquals(true, game.level.getBlockState(pos).getValue(PokeGeneratorBlock.ON))
        } finally {
            Files.delete(Path.of("config", "cobblemon_workforce.properties"))
            CobblemonWorkforceConfig.load()
        }
    }

    @Test
    fun `each side gets at most max_output_per_side and only what the battery takes`() {
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        val east = battery(pos.relative(Direction.EAST))
        val west = battery(pos.relative(Direction.WEST))
        val north = battery(pos.relative(Direction.NORTH), maxInsert = 300)
        // The energy is set directly so the test needs no Pokemon and no generation.
        generator().energyStored = 5000
        game.tick()
        // East and west each get the per-side limit of 1024; north gets only 300, its maxInsert.
        assertEquals(listOf(1024L, 1024L, 300L), listOf(east.amount, west.amount, north.amount))
        // 1024 + 1024 + 300 = 2348 leaves the generator, and 2652 stays.
        assertEquals(5000 - 2348, generator().energyStored)
    }

    @Test
    fun `storage stops at 100000`() {
        placeWithRaichu()
        generator().energyStored = 99950
        game.tick(2)
        // 99950 + 144 is capped at 100000, and the second tick cannot go higher.
        assertEquals(100000, generator().energyStored)
    }

    companion object {
        /**
         * The map is shared by every test instance, so entries outlive the test that made them; a
         * smooth stone block with no entry yields null.
         */
        private val batteries = mutableMapOf<BlockPos, SimpleEnergyStorage>()

        init {
            // This runs once, when the class is first loaded. The lookup uses its position
            // argument to pick the map entry.
            EnergyStorage.SIDED.registerForBlocks({ _, p, _, _, _ -> batteries[p] }, Blocks.SMOOTH_STONE)
        }
    }
}
