/*
 * Tests the Poke Lumber machine. A Fighting Pokemon walks to a tree and fells it within a
 * level-based range, one tree per fixed tick interval. Optional Normal and Grass helpers, unlocked
 * by upgrade items, send the logs to an adjacent container or the machine's buffer, or clear the
 * leaves and replant. Helper functions build trees, read item entities near the machine and count
 * the logs still standing. The checks cover where logs end up, unlocks carried by the dropped
 * machine, range and interval at two levels, which logs belong to one tree, and the 192-log cap on
 * a single felling.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeLumberBlockEntity
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.world.Container
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LumberTest {
    private val machine = BlockPos(0, 64, 0)
    private val trunk = BlockPos(5, 64, 0)
    /**
     * This is a var because the range test builds a new game for each level.
     */
    private var game = newGame()

    /**
     * Each game starts with the properties file deleted, so config defaults apply.
     */
    private fun newGame() = run { Files.deleteIfExists(Path.of("config", "cobblemon_workforce.properties")); TestGame() }

    /**
     * Flag 3 notifies neighbours and sends the change to clients.
     */
    private fun set(pos: BlockPos, block: Block) = game.level.setBlock(pos, block.defaultBlockState(), 3)

    private fun block(pos: BlockPos) = game.level.getBlockState(pos).block

    /** A trunk of [height] logs from [base] up, with a 3x3 crown of leaves around its top two logs. */
    private fun tree(base: BlockPos, height: Int = 5, log: Block = Blocks.OAK_LOG, leaves: Block = Blocks.OAK_LEAVES) {
        // Logs fill y from 0 to height − 1 above the base.
        for (y in 0 until height) set(base.offset(0, y, 0), log)
        // The leaves run from height − 2 to height, so a full 3x3 cap also sits above the top log.
        // For height 5 that is 8 + 8 + 9 = 25 leaves.
        for (dx in -1..1) for (dy in height - 2..height) for (dz in -1..1) {
            // Positions already holding the log are skipped, so the trunk is not overwritten.
            if (block(base.offset(dx, dy, dz)) != log) set(base.offset(dx, dy, dz), leaves)
        }
    }

    private fun upgrade(item: ItemStack) {
        game.hold(item)
        // The held upgrade is applied by using it on the machine.
        game.player.useBlock(machine)
    }

    /**
     * Item entities within 40 blocks are grouped by item registry id and their counts summed; the
     * map is empty when nothing has dropped.
     */
    private fun drops(): Map<String, Int> = game.level.getEntitiesOfClass(ItemEntity::class.java, AABB(machine).inflate(40.0)) { true }
        .groupBy { BuiltInRegistries.ITEM.getKey(it.item.item).toString() }
        .mapValues { (_, entities) -> entities.sumOf { it.item.count } }

    /**
     * The box includes both corners, and only oak logs are counted.
     */
    private fun logsLeft(from: BlockPos, to: BlockPos) = BlockPos.betweenClosed(from, to).count { block(it) == Blocks.OAK_LOG }

    /** Base Attack 130, level 50: power 150, range 24, a tree every 180 ticks (walking there takes the first turn). */
    private fun fellTreeWithNormalHelper() {
        tree(trunk)
        upgrade(ItemStack(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get()))
        game.assign(machine, game.pokemon("Machop", ElementalTypes.FIGHTING, 50, 130))
        game.assign(machine, game.pokemon("Rattata", ElementalTypes.NORMAL, 50, 100))
        // 360 ticks are two 180-tick turns: walking to the tree, then felling it.
        game.tick(360)
    }

    @Test
    fun `a Fighting Pokemon fells a whole tree and a Normal helper puts the logs in a chest`() {
        game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
        // The chest sits directly west of the machine.
        game.place(Blocks.CHEST, machine.offset(-1, 0, 0))
        fellTreeWithNormalHelper()

        assertEquals(0, logsLeft(trunk, trunk.offset(0, 4, 0)))
        // With no Grass helper, the leaves stay.
        assertEquals(Blocks.OAK_LEAVES, block(trunk.offset(1, 4, 0)))
        val chest = game.level.getBlockEntity(machine.offset(-1, 0, 0)) as Container
        // ItemStack's text form is the count followed by the item id, so all five logs are in one
        // stack in slot 0.
        assertEquals("5 minecraft:oak_log", chest.getItem(0).toString())
        assertEquals(emptyMap<String, Int>(), drops())
    }

    @Test
    fun `a Grass helper takes the leaves and replants a sapling of the tree's kind`() {
        game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
        tree(trunk, log = Blocks.BIRCH_LOG, leaves = Blocks.BIRCH_LEAVES)
        upgrade(ItemStack(ModRegistry.POKE_LUMBER_PLANT_SLOT_UPGRADE.get()))
        game.assign(machine, game.pokemon("Machop", ElementalTypes.FIGHTING, 50, 130))
        game.assign(machine, game.pokemon("Oddish", ElementalTypes.GRASS, 50, 100))
        game.tick(360)

        // The replanted sapling matches the birch logs, not oak.
        assertEquals(Blocks.BIRCH_SAPLING, block(trunk))
        // Every block above the base, from y + 1 to y + 5 in the 3x3 column, is air: logs and
        // leaves are both gone.
        assertTrue(BlockPos.betweenClosed(trunk.offset(-1, 1, -1), trunk.offset(1, 5, 1)).all { game.level.getBlockState(it).isAir })
        // Without a Normal helper the drops fall where the tree stood.
        assertEquals(5, drops()["minecraft:birch_log"])
    }

    @Test
    fun `the Normal and Grass slots unlock once each and the dropped machine carries them`() {
        game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
        val rattata = game.pokemon("Rattata", ElementalTypes.NORMAL, 50, 100)
        // The Normal slot is still locked, so this assignment is not stored, as the empty list
        // below shows.
        game.assign(machine, rattata)
        val be = game.level.getBlockEntity(machine) as PokeLumberBlockEntity
        assertEquals(emptyList<Any>(), be.storedPokemonIdsFor(game.player))

        // A stack of two: the first use unlocks the slot, and the second is refused without
        // consuming.
        val normal = ItemStack(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get(), 2)
        upgrade(normal)
        upgrade(normal)
        upgrade(ItemStack(ModRegistry.POKE_LUMBER_PLANT_SLOT_UPGRADE.get()))
        assertEquals(1, normal.count)
        assertEquals(
            listOf(
                "Wood Assistant unlocked its Normal Pokemon slot.",
                "This Wood Assistant already has its Normal Pokemon slot unlocked.",
                "Wood Assistant unlocked its Plant Pokemon slot."
            ),
            game.chat().takeLast(3)
        )
        // The same Rattata is accepted once the slot is open.
        game.assign(machine, rattata)
        assertEquals(listOf(rattata.uuid), be.storedPokemonIdsFor(game.player))
        // One Fighting slot plus the Normal and Plant slots gives 3.
        assertEquals(3, game.lastOpened().limit)

        game.player.breakBlock(machine)
        // The machine and the block above it are both cleared, so it stands two blocks tall.
        assertTrue(game.level.getBlockState(machine).isAir && game.level.getBlockState(machine.above()).isAir)
        // single() fails unless exactly one item dropped, the machine itself.
        val dropped = game.level.getEntitiesOfClass(ItemEntity::class.java, AABB(machine).inflate(2.0)) { true }.single().item
        val data = dropped.get(DataComponents.BLOCK_ENTITY_DATA)!!.copyTag()
        assertTrue(data.getBoolean("NormalSlotUnlocked") && data.getBoolean("PlantSlotUnlocked"))

        val again = BlockPos(-5, 64, 5)
        game.hold(dropped)
        // Placing the dropped item elsewhere should restore both unlocks from its block entity
        // data.
        game.player.placeBlock(again)
        val placed = game.level.getBlockEntity(again) as PokeLumberBlockEntity
        assertTrue(placed.normalSlotUnlocked && placed.plantSlotUnlocked)
    }

    @Test
    fun `breaking the machine in survival spills its buffer`() {
        game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
        fellTreeWithNormalHelper()
        // No container beside the machine: the Normal helper keeps the logs in the buffer.
        assertEquals(0, logsLeft(trunk, trunk.offset(0, 4, 0)))
        // With no container next to the machine, nothing reaches the ground; the logs stay in the
        // buffer.
        assertEquals(emptyMap<String, Int>(), drops())

        game.player.breakBlock(machine)
        // Breaking in survival spills the five buffered logs beside the machine item.
        assertEquals(mapOf("minecraft:oak_log" to 5, "cobblemon_workforce:poke_lumber" to 1), drops())
    }

    @Test
    fun `logs that the full buffer can't take fall where they were cut`() {
        game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
        (game.level.getBlockEntity(machine) as PokeLumberBlockEntity).loadWithComponents(CompoundTag().apply {
            put("CollectionBuffer", ListTag().apply { repeat(27) { add(ItemStack(Blocks.DIRT, 64).saveOptional(game.server.registryAccess())) } })
        }, game.server.registryAccess())
        fellTreeWithNormalHelper()
        assertEquals(0, logsLeft(trunk, trunk.offset(0, 4, 0)))
        // Only the logs show up: the dirt stays in the buffer because the machine is never broken.
        assertEquals(mapOf("minecraft:oak_log" to 5), drops())
    }

    @Test
    fun `range and interval follow the fighter's level in two branches`() {
        // level to (range, interval): 50 -> 24 blocks / 180 ticks, 100 -> 48 / 80
        for ((level, range, interval) in listOf(Triple(50, 24, 180), Triple(100, 48, 80))) {
            // A fresh game per level keeps blocks and Pokemon from the previous level out of the
            // run.
            game = newGame()
            game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
            val inRange = BlockPos(range, 64, 0)
            // One block past the range on the opposite side, so it should never be cut.
            val outOfRange = BlockPos(-range - 1, 64, 0)
            set(inRange, Blocks.OAK_LOG)
            set(outOfRange, Blocks.OAK_LOG)
            game.assign(machine, game.pokemon("Machop", ElementalTypes.FIGHTING, level, 100))
            // The first interval is spent walking and the cut lands at 2 × interval; at level 50
            // the log still stands after 359 ticks and is gone at 360.
            game.tick(2 * interval - 1)
            assertEquals(Blocks.OAK_LOG, block(inRange), "level $level")
            game.tick()
            assertTrue(game.level.getBlockState(inRange).isAir, "level $level")
            // Four more intervals pass and the log outside the range is still there.
            game.tick(4 * interval)
            assertEquals(Blocks.OAK_LOG, block(outOfRange), "level $level")
        }
    }

    @Test
    fun `neighbouring trunks stay standing while low branches of the tree are taken`() {
        game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
        tree(trunk)
        val neighbour = trunk.offset(1, 0, 1)
        // The neighbour starts on the ground diagonally from the trunk.
        for (y in 0..2) set(neighbour.offset(0, y, 0), Blocks.OAK_LOG) // three logs tall: another tree
        val branch = trunk.offset(1, 2, -1)
        // The branch starts two blocks up, diagonally on the other side.
        for (y in 0..1) set(branch.offset(0, y, 0), Blocks.OAK_LOG) // two logs tall, not on the ground: part of this tree
        game.assign(machine, game.pokemon("Machop", ElementalTypes.FIGHTING, 50, 130))
        game.tick(360)

        assertEquals(0, logsLeft(trunk, trunk.offset(0, 4, 0)) + logsLeft(branch, branch.above()))
        assertEquals(3, logsLeft(neighbour, neighbour.offset(0, 2, 0)))
        // The 5 trunk logs plus the 2 branch logs are 7.
        assertEquals(7, drops()["minecraft:oak_log"])
    }

    @Test
    fun `one felling takes at most 192 logs`() {
        game.place(CobblemonWorkforceBlocks.POKE_LUMBER, machine)
        // A 33-log trunk with four two-log-thick 5x5 branch layers: 33 + 4 * 48 = 225 logs, one tree.
        for (y in 0..32) set(trunk.offset(0, y, 0), Blocks.OAK_LOG)
        // The layers sit at y 6, 10, 14 and 18 above the base. Each is 5x5 minus the trunk column,
        // 24 positions, and two blocks thick, giving 48.
        for (layer in 0..3) for (dx in -2..2) for (dz in -2..2) {
            if (dx != 0 || dz != 0) for (dy in 0..1) set(trunk.offset(dx, 6 + layer * 4 + dy, dz), Blocks.OAK_LOG)
        }
        val all = logsLeft(trunk.offset(-2, 0, -2), trunk.offset(2, 32, 2))
        // 33 + 4 × 48 = 225.
        assertEquals(225, all)
        game.assign(machine, game.pokemon("Machop", ElementalTypes.FIGHTING, 50, 130))
        game.tick(360)

        // 225 − 192 = 33 logs are left standing after one felling.
        assertEquals(all - 192, logsLeft(trunk.offset(-2, 0, -2), trunk.offset(2, 32, 2)))
        assertEquals(192, drops()["minecraft:oak_log"])
    }
}
