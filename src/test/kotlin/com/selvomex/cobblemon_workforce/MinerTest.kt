/*
 * Tests the Poke Miner. A Rock Pokemon walks to the nearest stone within a level-based range and
 * mines it, one block per fixed tick interval. Upgrade items unlock Normal, Water and Fire helper
 * slots. Extension helpers on TestGame place the miner, apply upgrades at pos, tick to the next
 * interval boundary or until a condition holds, and count dropped items near a block. The checks
 * cover where drops go (the ground, an adjacent chest, or a buffer that spills on break), unlocks
 * carried on the dropped item, the mined block being put back, range and interval at two levels,
 * the order in which blocks are mined, and the bounds of the ore bonus chance, read through
 * reflection.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.pokemon.status.Statuses
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeMinerBlockEntity
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.ListTag
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MinerTest {
    private val pos = BlockPos(0, 64, 0)

    private fun TestGame.miner(at: BlockPos = pos): PokeMinerBlockEntity {
        place(CobblemonWorkforceBlocks.POKE_MINER, at)
        return level.getBlockEntity(at) as PokeMinerBlockEntity
    }

    /**
     * The block goes through game.place, so any block passed in, not only stone, can be set.
     */
    private fun TestGame.stone(at: BlockPos, block: Block = Blocks.STONE) = place(block, at)

    private fun TestGame.isAir(at: BlockPos) = level.getBlockState(at).isAir

    /**
     * The upgrade always targets pos, so a miner placed elsewhere needs a direct useBlock.
     */
    private fun TestGame.upgrade(item: Item) {
        hold(ItemStack(item))
        player.useBlock(pos)
    }

    private fun TestGame.tickUntil(done: () -> Boolean) {
        // This stops as soon as done() holds, and fails after 300 ticks otherwise.
        repeat(300) { if (done()) return; tick() }
        assertTrue(done(), "not reached within 300 ticks")
    }

    /**
     * For example, at gameTime 37 with interval 15 it ticks 15 − 7 = 8 to reach 45; at a multiple
     * of the interval it ticks a full interval.
     */
    private fun TestGame.toNext(interval: Int) = tick(interval - (level.gameTime % interval).toInt())

    private fun TestGame.itemsAround(at: BlockPos, item: Item): Int =
        level.getEntitiesOfClass(ItemEntity::class.java, AABB(at).inflate(1.0)) { it.item.`is`(item) }.sumOf { it.item.count }

    /** A Rock Pokémon (every 15 ticks) and a Normal helper mine one stone 3 blocks east; the first turn is the walk. */
    private fun TestGame.mineWithNormalHelper(): BlockPos {
        // Level 100 gives a 15-tick interval, the same as in the level test.
        assign(pos, pokemon("Onix", ElementalTypes.ROCK, 100, 100))
        assign(pos, pokemon("Snorlax", ElementalTypes.NORMAL, 50, 100))
        val target = BlockPos(3, 64, 0)
        stone(target)
        toNext(15)
        // The first boundary is spent walking; the stone is mined at the second.
        toNext(15)
        assertTrue(isAir(target))
        return target
    }

    @Test
    fun `rock pokemon mines stone and its drop falls where it lay`() {
        val game = TestGame()
        game.miner()
        game.assign(pos, game.pokemon("Onix", ElementalTypes.ROCK, 50, 130)) // power 150: range 12, every 40 ticks
        // x = 12 sits exactly at the range of 12, so the edge itself counts as within range.
        val target = BlockPos(12, 64, 0)
        game.stone(target)
        game.toNext(40) // walks to the stone
        game.toNext(40)
        assertTrue(game.isAir(target))
        assertEquals(1, game.itemsAround(target, Blocks.COBBLESTONE.asItem()))
    }

    @Test
    fun `normal helper collects the drops into a chest, then the buffer that spills when broken`() {
        val game = TestGame()
        game.miner()
        game.upgrade(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        // The chest is placed directly west of the miner.
        game.place(Blocks.CHEST, BlockPos(-1, 64, 0))
        val chest = game.level.getBlockEntity(BlockPos(-1, 64, 0)) as ChestBlockEntity
        val target = game.mineWithNormalHelper()
        assertEquals(Blocks.COBBLESTONE.asItem(), chest.getItem(0).item)
        assertEquals(0, game.itemsAround(target, Blocks.COBBLESTONE.asItem()))

        (0 until 27).forEach { chest.setItem(it, ItemStack(Blocks.DIRT.asItem(), 64)) }
        game.stone(target)
        game.toNext(15)
        assertTrue(game.isAir(target))
        game.player.breakBlock(pos)
        // Breaking the miner spills the one buffered cobblestone next to it.
        assertEquals(1, game.itemsAround(pos, Blocks.COBBLESTONE.asItem()))
    }

    @Test
    fun `a drop that no neighbour or full buffer takes falls where it lay`() {
        val game = TestGame()
        val miner = game.miner()
        val buffer = ListTag().apply { repeat(27) { add(ItemStack(Blocks.DIRT.asItem(), 64).saveOptional(game.level.registryAccess())) } }
        // The current save is kept and only CollectionBuffer is swapped for 27 stacks of 64 dirt,
        // so the other saved fields stay as they were.
        miner.loadWithComponents(miner.saveWithoutMetadata(game.level.registryAccess()).apply { put("CollectionBuffer", buffer) }, game.level.registryAccess())
        game.upgrade(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        val target = game.mineWithNormalHelper()
        // With the chest-less miner's buffer full, the cobblestone lands at the stone's spot.
        assertEquals(1, game.itemsAround(target, Blocks.COBBLESTONE.asItem()))
    }

    @Test
    fun `upgrades unlock the Normal, Water and Fire slots once and travel on the dropped item`() {
        val game = TestGame()
        val miner = game.miner()
        game.upgrade(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        game.upgrade(ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get())
        game.upgrade(ModRegistry.POKE_MINER_FIRE_SLOT_UPGRADE.get())
        // All three unlocks consumed their item.
        assertTrue(game.player.mainHandItem.isEmpty)
        game.upgrade(ModRegistry.POKE_MINER_FIRE_SLOT_UPGRADE.get())
        // The second Fire upgrade is refused and the item stays in hand.
        assertEquals(1, game.player.mainHandItem.count)
        assertEquals(
            listOf("Normal", "Water", "Fire").map { "Poke Miner unlocked its $it Pokemon slot." } +
                "This Poke Miner already has its Fire Pokemon slot unlocked.",
            game.chat().takeLast(4),
        )
        listOf(ElementalTypes.ROCK, ElementalTypes.NORMAL, ElementalTypes.WATER, ElementalTypes.FIRE)
            .forEach { game.assign(pos, game.pokemon("Mon", it)) }
        // One Rock slot plus three helper slots gives 4.
        assertEquals(4, game.lastOpened().limit)
        game.hold(ItemStack.EMPTY)
        // Using the miner with an empty hand opens its screen, which lists all four assigned
        // Pokemon.
        game.player.useBlock(pos)
        assertEquals(4, game.lastOpened().pastureMons.size)

        game.player.breakBlock(pos)
        assertTrue(miner.isRemoved)
        val dropped = game.level.getEntitiesOfClass(ItemEntity::class.java, AABB(pos).inflate(1.0)) {
            it.item.`is`(CobblemonWorkforceBlocks.POKE_MINER.asItem())
        }.single().item
        val data = dropped.get(DataComponents.BLOCK_ENTITY_DATA)!!.copyTag()
        assertTrue(listOf("NormalSlotUnlocked", "WaterSlotUnlocked", "FireSlotUnlocked").all { data.getBoolean(it) })
        game.hold(dropped)
        game.player.placeBlock(BlockPos(6, 64, 6))
        // The dropped item's data should restore all four slots at the new spot.
        assertEquals(4, (game.level.getBlockEntity(BlockPos(6, 64, 6)) as PokeMinerBlockEntity).slotLimit())

        // In creative the upgrade item is kept.
        game.player.setCreative(true)
        // This miner stands away from pos, so the upgrade is applied with a direct useBlock.
        val other = game.miner(BlockPos(-6, 64, -6))
        game.hold(ItemStack(ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get()))
        game.player.useBlock(BlockPos(-6, 64, -6))
        assertTrue(other.waterSlotUnlocked)
        assertEquals(1, game.player.mainHandItem.count)
    }

    @Test
    fun `awake water and fire helpers put the mined block back`() {
        val game = TestGame()
        game.miner()
        game.upgrade(ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get())
        game.upgrade(ModRegistry.POKE_MINER_FIRE_SLOT_UPGRADE.get())
        game.assign(pos, game.pokemon("Onix", ElementalTypes.ROCK, 100, 100))
        val water = game.pokemon("Vaporeon", ElementalTypes.WATER)
        game.assign(pos, water)
        game.assign(pos, game.pokemon("Flareon", ElementalTypes.FIRE))
        val target = BlockPos(3, 64, 0)
        game.stone(target)
        game.tickUntil { game.itemsAround(target, Blocks.COBBLESTONE.asItem()) > 0 }
        // The helpers put the stone back, so the target is not air even after a drop.
        assertFalse(game.isAir(target))
        game.tick(15)
        // The restored stone is mined again one interval later, giving a second drop.
        assertEquals(2, game.itemsAround(target, Blocks.COBBLESTONE.asItem()))

        water.status = PersistentStatusContainer(Statuses.SLEEP)
        game.toNext(15)
        // With the Water helper asleep, the stone stays mined.
        assertTrue(game.isAir(target))
        assertEquals(3, game.itemsAround(target, Blocks.COBBLESTONE.asItem()))
    }

    @Test
    fun `level sets range and interval`() {
        val game = TestGame()
        game.miner()
        // Both levels share one game; each iteration removes its Rock Pokemon before the next
        // starts.
        for ((level, range, interval) in listOf(Triple(50, 12, 40), Triple(100, 24, 15))) {
            val rock = game.pokemon("Geodude", ElementalTypes.ROCK, level, 100)
            game.assign(pos, rock)
            val inside = BlockPos(range, 64, 0)
            // One block past the range to the north.
            val outside = BlockPos(0, 64, -range - 1)
            game.stone(inside)
            game.stone(outside)
            game.tickUntil { game.isAir(inside) }
            // Mining lands on a multiple of the interval.
            assertEquals(0L, game.level.gameTime % interval, "level $level")
            game.stone(inside)
            game.tick(interval - 1)
            assertFalse(game.isAir(inside), "level $level")
            game.tick(1)
            // A stone refilled at the same spot is mined exactly one interval later.
            assertTrue(game.isAir(inside), "level $level")
            game.toNext(interval)
            assertFalse(game.isAir(outside), "level $level")
            // The outside stone is cleared so the next level starts without it.
            game.level.setBlock(outside, Blocks.AIR.defaultBlockState(), 3)
            // Unpasturing this level's Rock Pokemon leaves the next one alone at the miner.
            CobblemonNetwork.sendToServer(game.player, UnpasturePokemonPacket(rock.uuid))
        }
    }

    @Test
    fun `nearest block first, ties by lower y then lower x`() {
        val game = TestGame()
        game.miner()
        // Squared distances from the miner are 2, 4, 4, 4 and 9. Among the three at 4, y 62 comes
        // first, then x −2 before x 2.
        val order = listOf(BlockPos(1, 64, 1), BlockPos(0, 62, 0), BlockPos(-2, 64, 0), BlockPos(2, 64, 0), BlockPos(3, 64, 0))
        // The blocks are placed in a different order from the expected one, so placement order
        // does not decide mining order.
        listOf(BlockPos(2, 64, 0), BlockPos(-2, 64, 0), BlockPos(0, 62, 0)).forEach { game.stone(it) }
        game.stone(BlockPos(1, 64, 1), Blocks.COBBLESTONE)
        // Cobblestone and smooth stone are mined like stone.
        game.stone(BlockPos(3, 64, 0), Blocks.SMOOTH_STONE)
        game.assign(pos, game.pokemon("Onix", ElementalTypes.ROCK, 100, 100))
        val mined = mutableListOf<BlockPos>()
        repeat(400) {
            game.tick()
            // Each position is recorded on the first tick it is seen as air.
            order.filter { game.isAir(it) && it !in mined }.forEach { mined += it }
        }
        assertEquals(order, mined)
    }

    @Test
    fun `ore bonus chance stays within 0_05 and 0_35`() {
        // oreChanceFor is private on the companion, so it is reached through reflection.
        val chance = PokeMinerBlockEntity.Companion::class.java.getDeclaredMethod("oreChanceFor", Int::class.java, Int::class.java)
            .apply { isAccessible = true }
        // The companion object is passed as the receiver of the invoke.
        fun of(level: Int, power: Int) = chance.invoke(PokeMinerBlockEntity, level, power) as Double
        assertEquals(0.2125, of(50, 150), 1e-9)
        // Level 1 with negative power is held at the lower bound, 0.05.
        assertEquals(0.05, of(1, -1000), 1e-9)
        assertEquals(0.35, of(100, 300), 1e-9)
        // At level 60, raising power from 300 to 900 does not change the chance.
        assertEquals(of(60, 300), of(60, 900), 1e-9)
    }
}
