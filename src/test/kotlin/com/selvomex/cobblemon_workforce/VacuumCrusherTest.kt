/*
 * Checks the Poke Vacuum and Poke Crusher at work. For the vacuum it covers sweep range, interval
 * and amount. For both machines it covers where swept items and crushed dust go: a neighbouring
 * chest, the machine's buffer, or the ground. For the crusher it also covers the ore table, the
 * level-based interval and the Normal slot upgrade kept through a break. Each test builds its own
 * game with the machine at the origin, assigns Pokémon through the pasture screen, and uses toNext
 * to land on a working tick before counting. Full buffers are set by saving the block entity,
 * replacing its buffer tag with 27 stone stacks and loading it back.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeCrusherBlockEntity
import com.selvomex.cobblemon_workforce.block.entity.PokeVacuumBlockEntity
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VacuumCrusherTest {
    private val pos = BlockPos(0, 64, 0)

    /**
     * Drops the stack at height 64 with z 0.5, so x alone sets how far it lies from the machine at
     * the origin.
     */
    private fun TestGame.drop(item: Item, count: Int, x: Double): ItemEntity =
        ItemEntity(level, x, 64.0, 0.5, ItemStack(item, count)).also { level.addFreshEntity(it) }

    /** Ticks up to the next game time divisible by interval, the tick a machine works on. */
    private fun TestGame.toNext(interval: Int) = tick(interval - (level.gameTime % interval).toInt())

    /**
     * Places a chest and fills its first [filled] slots with 64 stone each, out of 27.
     */
    private fun TestGame.chestAt(at: BlockPos, filled: Int): ChestBlockEntity {
        place(Blocks.CHEST, at)
        val chest = level.getBlockEntity(at) as ChestBlockEntity
        repeat(filled) { chest.setItem(it, ItemStack(Blocks.STONE.asItem(), 64)) }
        return chest
    }

    /**
     * Sums the given item over all item entities within one block of [at].
     */
    private fun TestGame.itemsAround(at: BlockPos, item: Item): Int =
        level.getEntitiesOfClass(ItemEntity::class.java, AABB(at).inflate(1.0)) { it.item.`is`(item) }.sumOf { it.item.count }

    @Test
    fun `vacuum sweeps items into the chest then its buffer and spills the buffer when broken`() {
        val game = TestGame()
        game.place(CobblemonWorkforceBlocks.POKE_VACUUM, pos)
        // With 26 of 27 slots full, only slot 26 is free, which leaves room for 64 items.
        val chest = game.chestAt(BlockPos(-1, 64, 0), 26)
        game.assign(pos, game.pokemon("Snorlax", ElementalTypes.NORMAL, 50, 110)) // power 127
        val near = game.drop(Blocks.COBBLESTONE.asItem(), 64, 2.5)
        val edge = game.drop(Blocks.DIRT.asItem(), 5, 8.5)
        val far = game.drop(Blocks.DIRT.asItem(), 10, 9.5)

        // toNext ticks interval minus gameTime mod interval, which is a full interval when already
        // on a working tick. On the first sweep, 47 of the 64 cobblestone fill slot 26, leaving 17
        // on the ground.
        game.toNext(17)
        assertEquals(47, chest.getItem(26).count)
        assertEquals(17, near.item.count)
        // 16 ticks stop one short of the next sweep, 17 ticks away.
        game.tick(16)
        assertEquals(47, chest.getItem(26).count)
        assertFalse(near.isRemoved)
        game.tick(1)
        // The second sweep brings slot 26 to 64 with the last 17, and the 5 dirt at the edge go to
        // the buffer because the chest is now full.
        assertEquals(64, chest.getItem(26).count)
        assertTrue(near.isRemoved && edge.isRemoved, "the edge of range 8 is swept, into the buffer once the chest is full")
        // Dirt at x 9.5 lies beyond range 8.
        assertFalse(far.isRemoved)

        game.player.breakBlock(pos)
        // Breaking the vacuum drops the 5 buffered dirt.
        assertEquals(5, game.itemsAround(pos, Blocks.DIRT.asItem()))
    }

    @Test
    fun `vacuum range, interval and limit bounds`() {
        val game = TestGame()
        game.place(CobblemonWorkforceBlocks.POKE_VACUUM, pos)
        val weak = game.pokemon("Pidgey", ElementalTypes.NORMAL, 1, 10) // power 1: range 6, every 24 ticks, 16 items
        game.assign(pos, weak)
        // Stacks at x 1.5, 6.5 and 7.5 are checked against range 6.
        val a = game.drop(Blocks.DIRT.asItem(), 10, 1.5)
        val b = game.drop(Blocks.DIRT.asItem(), 10, 6.5)
        val c = game.drop(Blocks.DIRT.asItem(), 10, 7.5)
        game.toNext(24)
        assertTrue(a.isRemoved)
        // A sweep takes 16 items: all 10 from a, then 6 from b, which leaves 4.
        assertEquals(4, b.item.count)
        game.tick(23)
        assertFalse(b.isRemoved)
        game.tick(1)
        assertTrue(b.isRemoved)
        // c at x 7.5 lies outside range 6.
        assertFalse(c.isRemoved)

        // Frees the vacuum's single slot for the stronger Pokémon.
        CobblemonNetwork.sendToServer(game.player, UnpasturePokemonPacket(weak.uuid))
        game.assign(pos, game.pokemon("Arceus", ElementalTypes.NORMAL, 100, 400)) // power 924: range 18, every 4 ticks, 192 items
        // Three full stacks at x 2.5, 3.5 and 4.5 make 192 items, a whole sweep.
        val stacks = (1..3).map { game.drop(Blocks.COBBLESTONE.asItem(), 64, 1.5 + it) }
        val edge = game.drop(Blocks.COBBLESTONE.asItem(), 64, 18.5)
        val out = game.drop(Blocks.COBBLESTONE.asItem(), 5, 19.5)
        game.toNext(4)
        assertTrue(stacks.all { it.isRemoved })
        // The sweep is spent on the three stacks, so c and the edge stack wait for the next one.
        assertTrue(!c.isRemoved && !edge.isRemoved && edge.item.count == 64, "192 items a sweep")
        game.tick(3)
        assertTrue(!c.isRemoved && !edge.isRemoved)
        game.tick(1)
        // The next sweep, 4 ticks later, takes c's 10 dirt and the stack at 18.5; the stack at
        // 19.5 lies outside range 18.
        assertTrue(c.isRemoved && edge.isRemoved)
        assertFalse(out.isRemoved)
    }

    @Test
    fun `vacuum with full chest and full buffer leaves items on the ground until room frees`() {
        val game = TestGame()
        game.place(CobblemonWorkforceBlocks.POKE_VACUUM, pos)
        val chest = game.chestAt(BlockPos(-1, 64, 0), 27)
        val vacuum = game.level.getBlockEntity(pos) as PokeVacuumBlockEntity
        // 27 stacks of 64 stone make a full collection buffer.
        val buffer = ListTag().apply { repeat(27) { add(ItemStack(Blocks.STONE.asItem(), 64).saveOptional(game.level.registryAccess())) } }
        // Round-trips the block entity through its saved tag with the buffer replaced, so the
        // vacuum starts full.
        vacuum.loadWithComponents(vacuum.saveWithoutMetadata(game.level.registryAccess()).apply { put("CollectionBuffer", buffer) }, game.level.registryAccess())
        game.assign(pos, game.pokemon("Snorlax", ElementalTypes.NORMAL, 50, 110))
        val item = game.drop(Blocks.DIRT.asItem(), 20, 2.5)
        game.toNext(17)
        // The dirt has nowhere to go, so the sweep leaves it lying.
        assertFalse(item.isRemoved)

        chest.setItem(0, ItemStack.EMPTY)
        // Two ticks at 47 items each refill the freed slot to 64, since 47 + 17 = 64.
        game.tick(2)
        assertEquals(64, chest.getItem(0).count, "the buffer flushes 47 a tick into the freed slot")
        game.toNext(17)
        // With room again, the next sweep takes the dirt.
        assertTrue(item.isRemoved)
    }

    private fun TestGame.crusher(): PokeCrusherBlockEntity {
        place(CobblemonWorkforceBlocks.POKE_CRUSHER, pos)
        return level.getBlockEntity(pos) as PokeCrusherBlockEntity
    }

    private fun TestGame.unlockNormal() {
        // unlockNormal uses this item on the block at pos; here that block is the crusher.
        hold(ItemStack(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get()))
        player.useBlock(pos)
    }

    @Test
    fun `crusher turns raw iron on the ground into 2 iron dust`() {
        val game = TestGame()
        game.crusher()
        game.assign(pos, game.pokemon("Steelix", ElementalTypes.STEEL, 50, 200)) // power 231: range 5, every 50 ticks
        // raw at x 5.5 lies inside range 5, while out at x 6.5 does not.
        val raw = game.drop(Items.RAW_IRON, 2, 5.5)
        val out = game.drop(Items.RAW_IRON, 1, 6.5)
        game.toNext(50) // walks to the item
        game.toNext(50)
        // One raw iron is crushed per working tick, giving 2 iron dust where it lay.
        assertEquals(1, raw.item.count)
        assertEquals(2, game.itemsAround(BlockPos(5, 64, 0), ModRegistry.IRON_DUST.get()))
        game.tick(49)
        assertEquals(1, raw.item.count)
        game.tick(1)
        assertTrue(raw.isRemoved)
        // The second raw iron adds 2 more dust, making 4.
        assertEquals(4, game.itemsAround(BlockPos(5, 64, 0), ModRegistry.IRON_DUST.get()))
        // Out of range, so it is left untouched.
        assertEquals(1, out.item.count)
    }

    @Test
    fun `crusher table and the Normal helper's container path`() {
        val game = TestGame()
        val crusher = game.crusher()
        game.unlockNormal()
        assertEquals("Poke Crusher unlocked its Normal Pokemon slot.", game.chat().last())
        // The upgrade item was used up.
        assertTrue(game.player.mainHandItem.isEmpty)
        val chest = game.chestAt(BlockPos(-1, 64, 0), 0)
        val inputs = listOf(
            Items.RAW_IRON, Items.IRON_ORE, Items.DEEPSLATE_IRON_ORE, Items.RAW_COPPER, Items.COPPER_ORE,
            Items.DEEPSLATE_COPPER_ORE, Items.RAW_GOLD, Items.GOLD_ORE, Items.DEEPSLATE_GOLD_ORE, Items.ANCIENT_DEBRIS,
        )
        // One of each of the ten inputs sits in slots 0 to 9, and coal in slot 10 is not an input.
        inputs.forEachIndexed { slot, item -> chest.setItem(slot, ItemStack(item)) }
        chest.setItem(10, ItemStack(Items.COAL))
        game.assign(pos, game.pokemon("Registeel", ElementalTypes.STEEL, 100, 100)) // every 30 ticks
        game.assign(pos, game.pokemon("Snorlax", ElementalTypes.NORMAL, 50, 100))
        // The unlocked Normal slot plus the Steel slot.
        assertEquals(2, crusher.slotLimit())
        // Ten working ticks for ten inputs, with one input crushed each time.
        repeat(inputs.size) { game.toNext(30) }
        fun count(item: Item) = (0 until 27).map { chest.getItem(it) }.filter { it.`is`(item) }.sumOf { it.count }
        // Three inputs per metal at 2 dust each give 6. One ancient debris gives 2 netherite
        // scrap. The coal stays as it was.
        assertEquals(listOf(6, 6, 6, 2, 1), listOf(ModRegistry.IRON_DUST.get(), ModRegistry.COPPER_DUST.get(), ModRegistry.GOLD_DUST.get(), Items.NETHERITE_SCRAP, Items.COAL).map(::count))
        assertEquals(0, inputs.sumOf(::count))

        // An item on the ground comes first and its dust goes to the chest too.
        val raw = game.drop(Items.RAW_GOLD, 1, 2.5)
        game.toNext(30)
        game.toNext(30)
        assertTrue(raw.isRemoved)
        // 6 from the chest plus 2 from the raw gold on the ground.
        assertEquals(8, count(ModRegistry.GOLD_DUST.get()))
    }

    @Test
    fun `crushed dust that no neighbour or buffer takes falls where the ore lay`() {
        val game = TestGame()
        val crusher = game.crusher()
        game.unlockNormal()
        val buffer = ListTag().apply { repeat(27) { add(ItemStack(Blocks.STONE.asItem(), 64).saveOptional(game.level.registryAccess())) } }
        // Fills the crusher's output buffer through its saved tag, the same way the vacuum test
        // does.
        crusher.loadWithComponents(crusher.saveWithoutMetadata(game.level.registryAccess()).apply { put("OutputBuffer", buffer) }, game.level.registryAccess())
        game.assign(pos, game.pokemon("Registeel", ElementalTypes.STEEL, 100, 100)) // every 30 ticks
        game.assign(pos, game.pokemon("Snorlax", ElementalTypes.NORMAL, 50, 100))
        // There is no chest beside the crusher this time.
        val raw = game.drop(Items.RAW_IRON, 1, 1.5)
        game.toNext(30)
        game.toNext(30)
        assertTrue(raw.isRemoved)
        // The 2 dust land within one block of the machine, where the raw iron lay.
        assertEquals(2, game.itemsAround(pos, ModRegistry.IRON_DUST.get()))
    }

    @Test
    fun `crusher level intervals and its upgrade on the dropped item`() {
        val game = TestGame()
        val crusher = game.crusher()
        game.unlockNormal()
        // The second use is refused with a message and leaves the item in hand.
        game.unlockNormal()
        assertEquals("This Poke Crusher already has its Normal Pokemon slot unlocked.", game.chat().last())
        assertEquals(1, game.player.mainHandItem.count)
        val chest = game.chestAt(BlockPos(-1, 64, 0), 0)
        chest.setItem(0, ItemStack(Items.RAW_IRON, 64))
        game.assign(pos, game.pokemon("Snorlax", ElementalTypes.NORMAL, 50, 100))
        // Both Pokémon have base 100: level 50 works every 50 ticks and level 100 every 30.
        for ((level, interval) in listOf(50 to 50, 100 to 30)) {
            val steel = game.pokemon("Steelix", ElementalTypes.STEEL, level, 100)
            game.assign(pos, steel)
            game.toNext(interval)
            // The count right after a working tick.
            val left = chest.getItem(0).count
            game.tick(interval - 1)
            assertEquals(left, chest.getItem(0).count, "level $level")
            game.tick(1)
            assertEquals(left - 1, chest.getItem(0).count, "level $level")
            // Frees the Steel slot for the next level.
            CobblemonNetwork.sendToServer(game.player, UnpasturePokemonPacket(steel.uuid))
        }

        game.player.breakBlock(pos)
        // The single crusher item dropped by breaking the block.
        val dropped = game.level.getEntitiesOfClass(ItemEntity::class.java, AABB(pos).inflate(1.0)) { it.item.`is`(CobblemonWorkforceBlocks.POKE_CRUSHER.asItem()) }.single().item
        assertTrue(crusher.isRemoved)
        game.hold(dropped)
        game.player.placeBlock(BlockPos(5, 64, 5))
        // Placing the dropped item again gives a crusher with 2 slots, so the unlock is carried on
        // the item.
        assertEquals(2, (game.level.getBlockEntity(BlockPos(5, 64, 5)) as PokeCrusherBlockEntity).slotLimit())
    }
}
