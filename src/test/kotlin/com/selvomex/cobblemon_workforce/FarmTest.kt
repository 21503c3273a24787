/*
 * Tests the farm machine. Helpers can be Grass, Water or Normal, each with its own role: Grass
 * harvests, Water keeps farmland moist and bonemeals crops, and Normal collects into a chest
 * beside the farm. Water and Normal slots open only after their upgrade is used on the farm, and
 * the upgrades survive breaking and re-placing it. Harvest, bonemeal and collection counts follow
 * each helper's power on a 40-tick run. Crops lie in a 2 × 5 field east of the farm. A store
 * inside the farm holds items the chest cannot take, and a harvest that fits in neither chest nor
 * store is dropped where it grew.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeFarmBlockEntity
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.Container
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.CropBlock
import net.minecraft.world.level.block.FarmBlock
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FarmTest {
    /**
     * Each test gets a fresh game started without a config file, so the default settings apply.
     */
    private val game = run { Files.deleteIfExists(Path.of("config", "cobblemon_workforce.properties")); TestGame() }
    private val farm = BlockPos(0, 64, 0)
    /**
     * The cast gives access to the crop's age helpers that crops() and ripe() use.
     */
    private val wheatCrop = Blocks.WHEAT as CropBlock

    /** Level 100, IV 31, 252 Sp. Atk EVs: base 100 gives power 262, base 85 gives 223, base 255 gives 669. */
    private fun helper(type: ElementalType, base: Int, second: ElementalType? = null): Pokemon =
        game.pokemon("$type$base", type, 100, base, second).also { it.evs[Stats.SPECIAL_ATTACK] = 252 }

    private fun placeFarm(pos: BlockPos = farm, vararg upgrades: Item): PokeFarmBlockEntity {
        game.place(CobblemonWorkforceBlocks.POKE_FARM, pos)
        // Each upgrade is held and used on the farm in turn, the same way a player applies one.
        upgrades.forEach { game.hold(ItemStack(it)); game.player.useBlock(pos) }
        return game.level.getBlockEntity(pos) as PokeFarmBlockEntity
    }

    /**
     * Spot i sits at x + 2 + i/5 and z + i%5 - 2. For example, i = 7 lands at offset (3, 0, 0), so
     * ten spots fill two rows of five. Farmland is laid under each spot so the wheat can stand.
     */
    private fun crops(around: BlockPos, age: Int, count: Int = 10): List<BlockPos> =
        (0 until count).map { around.offset(2 + it / 5, 0, it % 5 - 2) }.onEach {
            game.level.setBlock(it.below(), Blocks.FARMLAND.defaultBlockState(), 2)
            game.level.setBlock(it, wheatCrop.getStateForAge(age), 2)
        }

    /**
     * Counts the spots whose wheat is at its maximum age, which is what a harvest removes.
     */
    private fun ripe(spots: List<BlockPos>) = spots.count { wheatCrop.isMaxAge(game.level.getBlockState(it)) }

    private fun wheat(): Item = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("wheat"))

    /**
     * Sums the stack counts over every slot. A null item counts everything, whatever it is.
     */
    private fun inChest(pos: BlockPos, item: Item? = null): Int {
        val chest = game.level.getBlockEntity(pos) as Container
        return (0 until chest.containerSize).map(chest::getItem).filter { item == null || it.`is`(item) }.sumOf { it.count }
    }

    /**
     * Inflating a one-block box by 6 in every direction gives a 13-block cube centred on the
     * position.
     */
    private fun onGround(around: BlockPos, item: Item): Int = game.level
        .getEntitiesOfClass(ItemEntity::class.java, AABB(around).inflate(6.0)) { it.item.`is`(item) }
        .sumOf { it.item.count }

    private fun moisture(pos: BlockPos) = game.level.getBlockState(pos).getValue(FarmBlock.MOISTURE)

    @Test
    fun `grass helper harvests ripe wheat into a chest beside the farm`() {
        placeFarm(farm, ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        game.place(Blocks.CHEST, farm.offset(-1, 0, 0))
        val spots = crops(farm, 7)
        game.assign(farm, helper(ElementalTypes.GRASS, 100))
        game.assign(farm, helper(ElementalTypes.NORMAL, 255))
        // Nothing is harvested for 39 ticks, so the first run happens on tick 40.
        game.tick(39)
        assertEquals(10, ripe(spots))
        game.tick()
        // Power 262: four harvests, one wheat each doubled; the crops stay, replanted at age 0.
        assertEquals(6, ripe(spots))
        assertEquals(4, spots.count { game.level.getBlockState(it) == wheatCrop.getStateForAge(0) })
        // Each harvest yields one wheat, doubled to two, so four harvests put 8 wheat in the
        // chest.
        assertEquals(8, inChest(farm.offset(-1, 0, 0), wheat()))
        // The Normal helper of power 669 is strong enough that nothing is left lying on the
        // ground.
        assertEquals(0, onGround(farm, wheat()))
    }

    @Test
    fun `water helper keeps farmland in range moist through the farmland mixin and bonemeals crops`() {
        placeFarm(farm, ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get())
        // near is 6 blocks off on both x and z, yet it counts as inside range 6. The range is
        // therefore checked per axis, not by straight-line distance.
        val near = farm.offset(6, -1, 6)
        val far = farm.offset(8, -1, 0)
        // bare has no crop and no water. A random tick turns it into dirt, the plain vanilla
        // outcome.
        val bare = farm.offset(-8, -1, 0)
        listOf(near, far, bare).forEach { game.level.setBlock(it, Blocks.FARMLAND.defaultBlockState(), 2) }
        val spots = crops(farm, 0, 5)
        // Power 223: watering range 6, three bonemeal actions a run; the farmland is wetted as it joins.
        game.assign(farm, helper(ElementalTypes.WATER, 85))
        // Assigning the helper wets farmland in range immediately, without waiting for the first
        // run.
        assertEquals(7, moisture(near))
        assertEquals(0, moisture(far))
        game.tick(40)
        // Three bonemeal actions leave exactly three of the five crops at age 2 or more.
        assertEquals(3, spots.count { wheatCrop.getAge(game.level.getBlockState(it)) >= 2 })

        // A random tick on watered farmland keeps it at 7 (the mixin); out of range it dries as vanilla does.
        game.level.setBlock(near, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 3), 2)
        game.level.setBlock(far, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 3), 2)
        listOf(near, far, bare).forEach { game.level.getBlockState(it).randomTick(game.level, it, game.level.random) }
        assertEquals(7, moisture(near))
        // Outside the range, the farmland dries by one step, from 3 to 2.
        assertEquals(2, moisture(far))
        assertTrue(game.level.getBlockState(bare).`is`(Blocks.DIRT))
        // The server's own random ticks take the same path: between two farm runs, moisture 3 goes back to 7.
        var between: Int
        // Random ticks hit near only by chance, so the loop repeats until one does within the 39
        // ticks before the farm's own run. Reading 7 at that point, rather than 2, can only come
        // from the mixin.
        do {
            game.level.setBlock(near, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 3), 2)
            game.tick(39)
            between = moisture(near)
            game.tick()
        } while (between == 3)
        assertEquals(7, between)
    }

    @Test
    fun `upgrades unlock the Water and Normal slots and travel with the dropped farm`() {
        val assistant = placeFarm()
        game.assign(farm, helper(ElementalTypes.WATER, 85))
        // A new farm has only its Grass slot, so the Water helper is refused.
        assertEquals("This Farm Assistant does not have an available slot for that Pokemon type.", game.chat().last())
        val water = ItemStack(ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get(), 2)
        game.hold(water)
        // Using the upgrade on the block above the farm works too. That upper block belongs to the
        // farm, as the two-block check after breaking shows.
        game.player.useBlock(farm.above())
        assertEquals("Farm Assistant unlocked its Water Pokemon slot.", game.chat().last())
        // In survival mode, unlocking consumes one upgrade.
        assertEquals(1, water.count)
        game.player.useBlock(farm)
        assertEquals("This Farm Assistant already has its Water Pokemon slot unlocked.", game.chat().last())
        // A refused unlock leaves the stack as it was.
        assertEquals(1, water.count)
        game.player.setCreative(true)
        val normal = ItemStack(ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        game.hold(normal)
        game.player.useBlock(farm)
        assertEquals("Farm Assistant unlocked its Normal Pokemon slot.", game.chat().last())
        // In creative mode the upgrade is not consumed.
        assertEquals(1, normal.count)
        game.player.setCreative(false)
        game.assign(farm, helper(ElementalTypes.WATER, 85))
        assertTrue(assistant.hasWaterPokemon())
        // The three unlocked slots (Grass, Water, Normal) appear as a limit of 3 in the opened
        // screen.
        assertEquals(3, game.lastOpened().limit)

        game.player.breakBlock(farm)
        assertTrue(game.level.getBlockState(farm).isAir && game.level.getBlockState(farm.above()).isAir)
        val drops = game.level.getEntitiesOfClass(ItemEntity::class.java, AABB(farm).inflate(2.0)) { true }
        // Breaking the farm yields a single drop, not one for each of its two blocks.
        assertEquals(1, drops.size)
        val dropped = drops.single().item
        game.hold(dropped)
        game.player.placeBlock(BlockPos(10, 64, 10))
        game.hold(ItemStack.EMPTY)
        game.player.useBlock(BlockPos(10, 64, 10))
        // The re-placed farm opens with limit 3, so both unlocks travelled with the dropped item.
        assertEquals(3, game.lastOpened().limit)
    }

    @Test
    fun `roles are filled grass, then water, then normal, each only once unlocked`() {
        val assistant = placeFarm()
        game.assign(farm, helper(ElementalTypes.NORMAL, 100))
        assertEquals("This Farm Assistant does not have an available slot for that Pokemon type.", game.chat().last())
        // A Water/Grass Pokémon takes the Grass slot first...
        game.assign(farm, helper(ElementalTypes.WATER, 100, ElementalTypes.GRASS))
        assertFalse(assistant.hasWaterPokemon())
        game.assign(farm, helper(ElementalTypes.GRASS, 101))
        assertEquals("This Farm Assistant does not have an available slot for that Pokemon type.", game.chat().last())
        // ...and the Water slot once Grass is taken and Water unlocked.
        game.hold(ItemStack(ModRegistry.POKE_FARM_WATER_SLOT_UPGRADE.get()))
        game.player.useBlock(farm)
        // With Grass already taken, the same kind of Grass/Water helper goes into the newly
        // unlocked Water slot instead.
        game.assign(farm, helper(ElementalTypes.GRASS, 102, ElementalTypes.WATER))
        assertTrue(assistant.hasWaterPokemon())
        // Only Grass and Water are unlocked here, so the limit is 2.
        assertEquals(2, game.lastOpened().limit)
        game.assign(farm, helper(ElementalTypes.FIRE, 100))
        // A type that matches no role at all gets a different message from the "no available slot"
        // one.
        assertEquals("Only Water-type, Grass-type, and Normal-type Pokemon can help this farm assistant.", game.chat().last())
    }

    @Test
    fun `harvests and collection follow the helpers' power each run`() {
        // Without a Normal helper drops fall at the crop: power 262 -> 4 harvests x2, 669 -> 8 x3 (the caps).
        val farms = listOf(BlockPos(-6, 64, 0), BlockPos(6, 64, 0))
        // The two farms are 12 blocks apart, so the 13-block drop check around each one does not
        // count the other's wheat.
        val spots = farms.map { placeFarm(it); crops(it, 7) }
        game.assign(farms[0], helper(ElementalTypes.GRASS, 100))
        game.assign(farms[1], helper(ElementalTypes.GRASS, 255))
        // With a Normal helper of power 23 the chest takes 5 items a run; the rest waits in the farm.
        val collector = BlockPos(18, 64, 0)
        placeFarm(collector, ModRegistry.POKE_FARM_NORMAL_SLOT_UPGRADE.get())
        game.place(Blocks.CHEST, collector.offset(-1, 0, 0))
        val collected = crops(collector, 7)
        game.assign(collector, helper(ElementalTypes.GRASS, 100))
        // Power 23 (level 50, base 20) gives a collection budget of 5 items per run.
        game.assign(collector, game.pokemon("Rattata", ElementalTypes.NORMAL, 50, 20))
        game.tick(40)
        // Power 262 harvests 4 crops and power 669 harvests 8, leaving 10 - 4 = 6 and 10 - 8 = 2
        // ripe.
        assertEquals(listOf(6, 2), spots.map(::ripe))
        // 4 harvests × 2 = 8 and 8 harvests × 3 = 24 items dropped at the crops.
        assertEquals(listOf(8, 24), farms.map { onGround(it, wheat()) })
        assertEquals(6, ripe(collected))
        // Of the 8 wheat from the first run, the chest takes 5 and the other 3 wait in the store.
        assertEquals(5, inChest(collector.offset(-1, 0, 0)))
        game.tick(40)
        // The second run moves 5 more, bringing the chest to 10. Nothing falls to the ground,
        // because the store takes whatever the chest cannot.
        assertEquals(10, inChest(collector.offset(-1, 0, 0)))
        assertEquals(0, onGround(collector, wheat()))
    }

    /** A saved farm with the Normal slot and a 27-stack store, 26 of them full dirt, loaded as the world loads it. */
    private fun fullStore(assistant: PokeFarmBlockEntity, last: ItemStack) = assistant.loadWithComponents(CompoundTag().apply {
        putBoolean("NormalSlotUnlocked", true)
        put("CollectionBuffer", ListTag().apply { (List(26) { ItemStack(Blocks.DIRT, 64) } + last).forEach { add(it.saveOptional(game.server.registryAccess())) } })
    }, game.server.registryAccess())

    @Test
    fun `nothing is harvested while the chest and the farm's store are full`() {
        val assistant = placeFarm()
        val chestPos = farm.offset(-1, 0, 0)
        game.place(Blocks.CHEST, chestPos)
        val chest = game.level.getBlockEntity(chestPos) as Container
        (0 until chest.containerSize).forEach { chest.setItem(it, ItemStack(Blocks.STONE, 64)) }
        fullStore(assistant, ItemStack(Blocks.DIRT, 64))
        val spots = crops(farm, 7)
        game.assign(farm, helper(ElementalTypes.GRASS, 100))
        game.assign(farm, helper(ElementalTypes.NORMAL, 255))
        game.tick(40)
        // With both the chest and the store full, nothing is harvested and nothing is dropped; the
        // crops stay ripe.
        assertEquals(10, ripe(spots))
        assertEquals(0, onGround(farm, wheat()))
        // Room in the chest: the store empties into it first (59 items, the Normal budget), then harvesting resumes.
        chest.setItem(0, ItemStack.EMPTY)
        game.tick(40)
        assertEquals(59, inChest(chestPos, Blocks.DIRT.asItem()))
        // Once the store has been drained into the chest, the same run harvests 4 crops.
        assertEquals(6, ripe(spots))
    }

    @Test
    fun `a harvest the farm's store can't take falls at the crop`() {
        // The store's last stack has room, but only for stone: the wheat fits nowhere.
        fullStore(placeFarm(), ItemStack(Blocks.STONE, 1))
        crops(farm, 7)
        game.assign(farm, helper(ElementalTypes.GRASS, 100))
        game.assign(farm, helper(ElementalTypes.NORMAL, 255))
        game.tick(40)
        // 4 harvests × 2 wheat fall on the ground, because neither the full chest nor the
        // stone-only space in the store can take wheat.
        assertEquals(8, onGround(farm, wheat()))
    }

    @Test
    fun `a farm is not placed under a block it would overwrite`() {
        // Filling the block above first makes the farm's second block collide with it.
        game.level.setBlock(farm.above(), Blocks.STONE.defaultBlockState(), 3)
        game.place(CobblemonWorkforceBlocks.POKE_FARM, farm)
        assertTrue(game.level.getBlockState(farm.above()).`is`(Blocks.STONE))
        // The placement is refused as a whole: the stone stays and no farm block is set.
        assertFalse(game.level.getBlockState(farm).`is`(CobblemonWorkforceBlocks.POKE_FARM))
    }
}
