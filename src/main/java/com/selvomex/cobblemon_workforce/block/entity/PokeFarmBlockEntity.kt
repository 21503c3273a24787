/*
 * Runs a crop-tending block that keeps references to up to three player Pokemon, one per role:
 * Grass is always open, Water and Normal open after upgrades, and a Pokemon's types decide its
 * role. Every 40 game ticks the summed stat-based power of the awake helpers drives each role.
 * Water keeps nearby farmland moist and grows crops, Grass harvests mature crops and ripe berries
 * with boosted drops, and Normal moves those drops into neighbouring inventories under a per-tick
 * item budget, with overflow kept in a saved 27-stack buffer. Each entry has a random link id,
 * also written to the Pokemon's tetheringId and to the tethering of a visible entity that, when
 * config allows, is spawned beside the block, checked every tick and walked back when it strays.
 * The Pokemon themselves stay in their owner's PC and are looked up by id when needed; NBT holds
 * only the references, the unlock flags and the buffer.
 */
package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.block.BerryBlock
import com.cobblemon.mod.common.block.entity.BerryBlockEntity
import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.PokeGeneratorBlock
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import com.selvomex.cobblemon_workforce.pasture.WorkforcePastureHost
import com.selvomex.cobblemon_workforce.pokemon.PokemonWorkforceStatus
import java.util.UUID
import kotlin.math.ceil
import net.minecraft.class_1263
import net.minecraft.class_1278
import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2256
import net.minecraft.class_2302
import net.minecraft.class_2338
import net.minecraft.class_2344
import net.minecraft.class_2350
import net.minecraft.class_238
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_4050
import net.minecraft.class_7225

/**
 * Implements WorkforcePastureHost, so pasture-style add, remove and listing calls land here. The
 * block entity holds no Pokemon data of its own, only ids that are looked up in the PC named by
 * each entry's pcId.
 */
class PokeFarmBlockEntity(
    pos: class_2338,
    state: class_2680
) : class_2586(CobblemonWorkforceBlocks.POKE_FARM_BLOCK_ENTITY, pos, state), WorkforcePastureHost {
    override val pastureDisplayName = "Farm Assistant"
    override val wrongTypeMessage = "Only Water-type, Grass-type, and Normal-type Pokemon can help this farm assistant."

    override fun onPasturedMessage(pokemon: Pokemon): String = "${pokemon.getDisplayName().string} is now helping nearby crops."

    /**
     * Holds at most one entry per SlotRole, because slotRoleFor only hands out vacant roles. List
     * order decides which entry ensureVisiblePokemon picks for each role, and readNbt replaces the
     * whole list.
     */
    private val storedPokemon = mutableListOf<StoredPokemon>()
    /**
     * Overflow for harvest drops while a Normal helper is collecting. It holds at most
     * COLLECTION_BUFFER_SLOTS stacks, each no larger than its max count, is saved with the block,
     * and is emptied into adjacent inventories at the start of each farm tick.
     */
    private val collectionBuffer = mutableListOf<class_1799>()
    /**
     * Set by the upgrade methods, by stored data, or by an occupied slot on load; only the two
     * load paths can turn a flag back to false.
     */
    private var waterSlotUnlocked = false
    private var normalSlotUnlocked = false

    fun hasPokemon(): Boolean = storedPokemon.isNotEmpty()

    fun hasWaterPokemon(): Boolean = storedPokemon.any { it.slotRole == SlotRole.WATER }

    /**
     * True if the player owns any stored entry, not necessarily all of them.
     */
    override fun isOwner(player: class_3222): Boolean = storedPokemon.any { it.ownerId == player.method_5667() }

    fun getWaterSlotUnlocked(): Boolean = waterSlotUnlocked

    fun getNormalSlotUnlocked(): Boolean = normalSlotUnlocked

    /**
     * The Grass slot always counts. For example, with only Water unlocked the limit is 2, and with
     * both unlocked it is 3.
     */
    override fun slotLimit(): Int = 1 + (if (waterSlotUnlocked) 1 else 0) + (if (normalSlotUnlocked) 1 else 0)

    /**
     * Answers whether any unlocked role is still vacant, without looking at a candidate's types;
     * the overload below decides whether a specific Pokemon fits.
     */
    override fun canAddPokemon(): Boolean {
        if (storedPokemon.none { it.slotRole == SlotRole.GRASS }) return true
        if (waterSlotUnlocked && storedPokemon.none { it.slotRole == SlotRole.WATER }) return true
        if (normalSlotUnlocked && storedPokemon.none { it.slotRole == SlotRole.NORMAL }) return true
        return false
    }

    /**
     * Delegates to slotRoleFor, so a pure Water-type is refused while the Water slot is locked,
     * even though accepts allows Water.
     */
    override fun canAddPokemon(pokemon: Pokemon): Boolean = slotRoleFor(pokemon) != null

    fun canUpgradeWaterSlot(): Boolean = !waterSlotUnlocked

    fun canUpgradeNormalSlot(): Boolean = !normalSlotUnlocked

    /**
     * Carries only the two unlock flags, the same keys that loadUpgradeData reads back.
     */
    fun saveUpgradeData(): class_2487 = class_2487().apply {
        method_10556(WATER_SLOT_UNLOCKED_KEY, waterSlotUnlocked)
        method_10556(NORMAL_SLOT_UNLOCKED_KEY, normalSlotUnlocked)
    }

    /**
     * Reads the same keys as readNbt. The older integer key unlocks Water at 2 and both Water and
     * Normal at 3 or more, and either source is enough. Unlike readNbt it ignores stored Pokemon,
     * and it marks the block dirty so the flags get saved.
     */
    fun loadUpgradeData(nbt: class_2487) {
        waterSlotUnlocked = nbt.method_10577(WATER_SLOT_UNLOCKED_KEY) ||
            nbt.method_10550(LEGACY_UNLOCKED_SLOTS_KEY) >= 2
        normalSlotUnlocked = nbt.method_10577(NORMAL_SLOT_UNLOCKED_KEY) ||
            nbt.method_10550(LEGACY_UNLOCKED_SLOTS_KEY) >= 3
        method_5431()
    }

    /**
     * Returns false when the slot is already unlocked, so callers can tell a real upgrade from a
     * repeat; the block is marked dirty only on success.
     */
    fun upgradeWaterSlot(): Boolean {
        if (!canUpgradeWaterSlot()) return false
        waterSlotUnlocked = true
        method_5431()
        return true
    }

    fun upgradeNormalSlot(): Boolean {
        if (!canUpgradeNormalSlot()) return false
        normalSlotUnlocked = true
        method_5431()
        return true
    }

    /**
     * Checks types only; slot locks and occupancy are handled by slotRoleFor.
     */
    override fun accepts(pokemon: Pokemon): Boolean = pokemon.types.any {
        it == ElementalTypes.WATER || it == ElementalTypes.GRASS || it == ElementalTypes.NORMAL
    }

    /**
     * Tries roles in the fixed order Grass, Water, Normal and returns the first one the Pokemon
     * has a type for that is also unlocked and empty. For example, a Grass/Water Pokemon goes to
     * GRASS while that slot is free. If GRASS is taken and Water is unlocked and empty, it goes to
     * WATER. Null means no slot fits.
     */
    private fun slotRoleFor(pokemon: Pokemon): SlotRole? {
        val hasGrass = pokemon.types.any { it == ElementalTypes.GRASS }
        val hasWater = pokemon.types.any { it == ElementalTypes.WATER }
        val hasNormal = pokemon.types.any { it == ElementalTypes.NORMAL }
        return when {
            hasGrass && storedPokemon.none { it.slotRole == SlotRole.GRASS } -> SlotRole.GRASS
            waterSlotUnlocked &&
                hasWater &&
                storedPokemon.none { it.slotRole == SlotRole.WATER } -> SlotRole.WATER
            normalSlotUnlocked &&
                hasNormal &&
                storedPokemon.none { it.slotRole == SlotRole.NORMAL } -> SlotRole.NORMAL
            else -> null
        }
    }

    /**
     * The role is checked before duplicates. A fresh random link id goes into both the Pokemon's
     * tetheringId and the stored entry, and later tells this farm's entities apart from other
     * tetherings of the same Pokemon. Farm power is fixed here from current stats and level and is
     * never recomputed.
     */
    override fun addPokemon(player: class_3222, pokemon: Pokemon, pcId: UUID): Boolean {
        val role = slotRoleFor(pokemon) ?: return false
        if (storedPokemon.any { it.pokemonId == pokemon.uuid } || !accepts(pokemon)) return false
        val linkId = UUID.randomUUID()
        pokemon.tetheringId = linkId
        storedPokemon.add(
            StoredPokemon(
                ownerId = player.method_5667(),
                pcId = pcId,
                pokemonId = pokemon.uuid,
                linkId = linkId,
                ownerName = player.method_7334().name,
                pokemonName = pokemon.getDisplayName().string,
                water = pokemon.types.any { it == ElementalTypes.WATER },
                grass = pokemon.types.any { it == ElementalTypes.GRASS },
                normal = pokemon.types.any { it == ElementalTypes.NORMAL },
                slotRole = role,
                farmPower = farmPowerFor(pokemon)
            )
        )
        method_5431()
        // Spawns or refreshes the visible entity at once instead of waiting for the next tick. A
        // new Water helper also waters farmland immediately, on the server only.
        ensureVisiblePokemon()
        if (role == SlotRole.WATER) (field_11863 as? class_3218)?.let(::hydrateFarmland)
        return true
    }

    /**
     * Releases the entity and the tether link before dropping the entry, so the link id is still
     * at hand while releasing. Returns false for an id that is not stored.
     */
    override fun removePokemon(pokemonId: UUID): Boolean {
        val removed = storedPokemon.firstOrNull { it.pokemonId == pokemonId } ?: return false
        releaseLinkedPokemon(removed)
        storedPokemon.remove(removed)
        method_5431()
        ensureVisiblePokemon()
        return true
    }

    override fun ownsPokemon(player: class_3222, pokemonId: UUID): Boolean =
        storedPokemon.any { it.ownerId == player.method_5667() && it.pokemonId == pokemonId }

    override fun storedPokemonIdsFor(player: class_3222): List<UUID> =
        storedPokemon.filter { it.ownerId == player.method_5667() }.map { it.pokemonId }

    /**
     * Iterates over a copy of the list. The private overload does not remove anything, so entries
     * stay stored after release.
     */
    fun releaseLinkedPokemon() {
        storedPokemon.toList().forEach(::releaseLinkedPokemon)
    }

    /**
     * Does nothing when there is no server or the Pokemon is no longer in its PC. The entity is
     * discarded, and the Pokemon's tetheringId cleared, only when they still carry this entry's
     * link id, so a Pokemon since tethered elsewhere is left alone.
     */
    private fun releaseLinkedPokemon(entry: StoredPokemon) {
        val registryAccess = field_11863?.method_8503()?.method_30611() ?: return
        val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess)[entry.pokemonId] ?: return
        getPokemonEntity(pokemon)?.let { entity ->
            val tethering = getTethering(entity)
            if (tethering?.tetheringId == entry.linkId) entity.method_31472()
        }
        if (pokemon.tetheringId == entry.linkId) pokemon.tetheringId = null
    }

    /**
     * Uses the server's registry when available and falls back to the viewer's. Entries whose
     * Pokemon is missing from its PC are left out of the list. The boolean reports whether an
     * entity tethered with this entry's link is currently out.
     */
    override fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        val registryAccess = field_11863?.method_8503()?.method_30611() ?: viewer.method_56673()
        return storedPokemon.mapNotNull { entry ->
            val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess)[entry.pokemonId] ?: return@mapNotNull null
            val linkedEntity = getPokemonEntity(pokemon)?.takeIf { getTethering(it)?.tetheringId == entry.linkId }
            OpenPasturePacket.PasturePokemonDataDTO(
                pokemon.uuid,
                entry.ownerId,
                pokemon.getDisplayName(),
                null,
                pokemon.species.resourceIdentifier,
                pokemon.aspects,
                pokemon.heldItem(),
                pokemon.level,
                linkedEntity != null,
                emptySet()
            )
        }
    }

    /**
     * Restores the unlock flags (including the older integer key), then the stored entries, then
     * the buffer, skipping empty stacks. The occupied-slot rule comes last because it needs the
     * entries just read.
     */
    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        waterSlotUnlocked = nbt.method_10577(WATER_SLOT_UNLOCKED_KEY) ||
            nbt.method_10550(LEGACY_UNLOCKED_SLOTS_KEY) >= 2
        normalSlotUnlocked = nbt.method_10577(NORMAL_SLOT_UNLOCKED_KEY) ||
            nbt.method_10550(LEGACY_UNLOCKED_SLOTS_KEY) >= 3
        // Clearing first makes a reload replace the entries instead of appending to them.
        storedPokemon.clear()
        nbt.method_10554("Pokemon", 10).forEach { storedPokemon.add(StoredPokemon.fromNbt(it as class_2487)) }
        collectionBuffer.clear()
        nbt.method_10554(COLLECTION_BUFFER_KEY, 10).forEach { tag ->
            val stack = class_1799.method_57359(registryLookup, tag as class_2487)
            if (!stack.method_7960()) collectionBuffer.add(stack)
        }
        // An occupied slot counts as unlocked
        if (storedPokemon.any { it.slotRole == SlotRole.WATER }) waterSlotUnlocked = true
        if (storedPokemon.any { it.slotRole == SlotRole.NORMAL }) normalSlotUnlocked = true
    }

    /**
     * Writes both flags in the named-key form only; the older integer key is read but never
     * written. Empty buffer stacks are filtered out, as on the read side.
     */
    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        nbt.method_10556(WATER_SLOT_UNLOCKED_KEY, waterSlotUnlocked)
        nbt.method_10556(NORMAL_SLOT_UNLOCKED_KEY, normalSlotUnlocked)
        nbt.method_10566("Pokemon", class_2499().apply { storedPokemon.forEach { add(it.toNbt()) } })
        nbt.method_10566(
            COLLECTION_BUFFER_KEY,
            class_2499().apply {
                collectionBuffer
                    .filterNot { it.method_7960() }
                    .forEach { add(it.method_57375(registryLookup)) }
            }
        )
    }

    /**
     * Only awake Pokemon contribute, and each role's power is the sum of their farmPower. A Normal
     * helper creates one CollectionBudget, which is spent first on emptying the buffer and then
     * shared by every harvest in this call. With no Water or Grass power the method stops there,
     * though the buffer still drains.
     */
    private fun tickFarm(world: class_3218) {
        val awakePokemon = storedPokemon.filter { PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId) }
        val waterPower = awakePokemon.filter { it.slotRole == SlotRole.WATER }.sumOf { it.farmPower }
        val grassPower = awakePokemon.filter { it.slotRole == SlotRole.GRASS }.sumOf { it.farmPower }
        val normalPower = awakePokemon.filter { it.slotRole == SlotRole.NORMAL }.sumOf { it.farmPower }
        val collectionBudget = if (normalPower > 0) CollectionBudget(collectionItemLimitFor(normalPower)) else null
        collectionBudget?.let { flushCollectionBuffer(world, it) }
        if (waterPower <= 0 && grassPower <= 0) return
        // Candidates are the 11x3x11 box around the block: RANGE 5 horizontally, plus one layer
        // below and one above. Each position is made immutable because the iteration reuses one
        // mutable position. The list is shuffled so actions spread randomly instead of always
        // starting in one corner.
        val positions = class_2338.method_10097(method_11016().method_10069(-RANGE, -1, -RANGE), method_11016().method_10069(RANGE, 1, RANGE))
            .map { it.method_10062() }
            .shuffled()
        if (waterPower > 0) {
            hydrateFarmland(world)
            // The sequence is lazy: take stops the scan after the allowed number of successful
            // grows, and count only forces evaluation. For example, water power 200 allows 1 +
            // 200/80 = 3 grows per farm tick.
            positions.asSequence()
                .filter { tryGrow(world, it) }
                .take(actionCountFor(waterPower))
                .count()
        }
        if (grassPower > 0) {
            val harvestMultiplier = harvestMultiplierFor(grassPower)
            // Harvests use the same lazy pattern. Positions that fail tryHarvest, including those
            // blocked by the collection budget, do not count toward the limit.
            positions.asSequence()
                .filter { tryHarvest(world, it, harvestMultiplier, collectionBudget) }
                .take(actionCountFor(grassPower))
                .count()
        }
    }

    /**
     * Counts as an action only when the block can be fertilized in this state and the random
     * growth check passes. A failed roll returns false, so the lazy scan moves on to another
     * position.
     */
    private fun tryGrow(world: class_3218, pos: class_2338): Boolean {
        val state = world.method_8320(pos)
        val block = state.method_26204() as? class_2256 ?: return false
        return if (
            block.method_9651(world, pos, state) &&
            block.method_9650(world, world.field_9229, pos, state)
        ) {
            block.method_9652(world, world.field_9229, pos, state)
            true
        } else {
            false
        }
    }

    /**
     * Raises every farmland block within wateringRange horizontally and two blocks vertically to
     * full moisture, 7, touching only blocks below 7. With no awake Water helper the range is 0
     * and nothing is scanned. For example, range 7 scans 15x5x15 = 1125 positions.
     */
    private fun hydrateFarmland(world: class_3218) {
        val range = wateringRange(world)
        if (range <= 0) return
        class_2338.method_10097(
            method_11016().method_10069(-range, -2, -range),
            method_11016().method_10069(range, 2, range)
        ).forEach { waterPos ->
            val farmPos = waterPos.method_10062()
            val farmState = world.method_8320(farmPos)
            if (farmState.method_26204() is class_2344 && farmState.method_11654(class_2344.field_11009) < 7) {
                world.method_8652(farmPos, farmState.method_11657(class_2344.field_11009, 7), 2)
            }
        }
    }

    private fun tryHarvest(
        world: class_3218,
        pos: class_2338,
        harvestMultiplier: Int,
        collectionBudget: CollectionBudget?
    ): Boolean {
        // While collecting, a harvest is skipped unless budget or buffer room remains and some
        // destination exists. The crop then stays on the plant instead of being dropped on the
        // ground.
        if (collectionBudget != null) {
            if (collectionBudget.remainingItems <= 0 && !collectionBufferHasSpace()) return false
            if (!hasCollectionDestination(world)) return false
        }
        val state = world.method_8320(pos)
        val crop = state.method_26204() as? class_2302
        if (crop != null) {
            // Immature crops are left alone. Mature ones drop their loot, computed with any block
            // entity present, and are reset to age 0 instead of being broken.
            if (!crop.method_9825(state)) return false
            routeHarvestDrops(
                world,
                pos,
                class_2248.method_9562(state, world, pos, world.method_8321(pos)),
                harvestMultiplier,
                collectionBudget
            )
            world.method_8652(pos, crop.method_9828(0), 2)
            return true
        }

        // Berries are picked only at full fruit age, and the berry block entity's harvest supplies
        // the drops.
        if (state.method_26204() !is BerryBlock) return false
        val age = state.method_11654(BerryBlock.AGE)
        if (age != BerryBlock.FRUIT_AGE) return false
        val berryEntity = world.method_8321(pos) as? BerryBlockEntity ?: return false
        routeHarvestDrops(world, pos, berryEntity.harvest(world, state, pos), harvestMultiplier, collectionBudget)
        return true
    }

    /**
     * Each drop is copied and its count multiplied, capped at the item's max count. For example, 3
     * wheat at multiplier 2 becomes 6, while 40 at multiplier 3 would be 120 and is capped at 64.
     */
    private fun routeHarvestDrops(
        world: class_3218,
        cropPos: class_2338,
        drops: Collection<class_1799>,
        harvestMultiplier: Int,
        collectionBudget: CollectionBudget?
    ) {
        drops.forEach { drop ->
            val boostedDrop = drop.method_7972().apply {
                method_7939((method_7947() * harvestMultiplier).coerceAtMost(method_7914()))
            }
            routeHarvestDrop(world, cropPos, boostedDrop, collectionBudget)
        }
    }

    /**
     * Without a budget every stack is dropped at the crop. With a used-up budget the stack is
     * buffered and only the overflow is dropped. Otherwise up to the remaining budget is offered
     * to adjacent inventories, and the budget falls only by what was inserted. For example, with
     * budget 5, a stack of 9 and inventories that take 3, the budget falls to 2 and 6 items go to
     * the buffer.
     */
    private fun routeHarvestDrop(
        world: class_3218,
        cropPos: class_2338,
        stack: class_1799,
        collectionBudget: CollectionBudget?
    ) {
        if (collectionBudget == null || collectionBudget.remainingItems <= 0) {
            if (collectionBudget == null) {
                class_2248.method_9577(world, cropPos, stack)
            } else {
                class_2248.method_9577(world, cropPos, addToCollectionBuffer(stack))
            }
            return
        }

        val routed = stack.method_7972()
        val routedAmount = minOf(routed.method_7947(), collectionBudget.remainingItems)
        routed.method_7939(routedAmount)
        val remainder = insertIntoAdjacentInventories(world, routed)
        val inserted = routedAmount - remainder.method_7947()
        collectionBudget.remainingItems -= inserted

        // Anything the inventories rejected and any part over budget both go to the buffer;
        // addToCollectionBuffer returns what did not fit, and that overflow is dropped at the crop.
        if (!remainder.method_7960()) class_2248.method_9577(world, cropPos, addToCollectionBuffer(remainder))
        val unroutedAmount = stack.method_7947() - routedAmount
        if (unroutedAmount > 0) class_2248.method_9577(world, cropPos, addToCollectionBuffer(stack.method_7972().apply { method_7939(unroutedAmount) }))
    }

    /**
     * Runs before any harvest in a farm tick, so older buffered items leave first. Each entry
     * offers at most the remaining budget. Inserted items are subtracted from the entry in place
     * and from the budget, and emptied entries are removed from the list.
     */
    private fun flushCollectionBuffer(world: class_3218, collectionBudget: CollectionBudget) {
        if (collectionBuffer.isEmpty() || collectionBudget.remainingItems <= 0) return

        val iterator = collectionBuffer.listIterator()
        while (iterator.hasNext() && collectionBudget.remainingItems > 0) {
            val buffered = iterator.next()
            if (buffered.method_7960()) {
                iterator.remove()
                continue
            }

            val routed = buffered.method_7972().apply {
                method_7939(minOf(buffered.method_7947(), collectionBudget.remainingItems))
            }
            val remainder = insertIntoAdjacentInventories(world, routed)
            val inserted = routed.method_7947() - remainder.method_7947()
            if (inserted > 0) {
                buffered.method_7934(inserted)
                collectionBudget.remainingItems -= inserted
                method_5431()
            }
            if (buffered.method_7960()) iterator.remove()
        }
    }

    /**
     * Room in the buffer counts as a destination by itself. Otherwise at least one neighbouring
     * inventory, seen from the side facing the farm, must have an open or non-full slot.
     */
    private fun hasCollectionDestination(world: class_3218): Boolean {
        if (collectionBufferHasSpace()) return true
        return adjacentInventoryPositions().any { (inventoryPos, direction) ->
            val inventory = world.method_8321(inventoryPos) as? class_1263
            inventory != null && hasInventorySpace(inventory, direction)
        }
    }

    /**
     * True with fewer than 27 entries, or with any entry below its own max count, whatever item
     * that entry holds.
     */
    private fun collectionBufferHasSpace(): Boolean =
        collectionBuffer.size < COLLECTION_BUFFER_SLOTS ||
            collectionBuffer.any { it.method_7947() < it.method_7914() }

    /**
     * Works on a copy. It first tops up matching entries, then opens new entries of at most one
     * max stack each while slots remain, and returns the part that did not fit. For example, 70
     * carrots with one carrot entry at 60 puts 4 into that entry, then makes new entries of 64 and
     * 2. The block is marked dirty only if something was taken.
     */
    private fun addToCollectionBuffer(stack: class_1799): class_1799 {
        val remainder = stack.method_7972()

        collectionBuffer.forEach { buffered ->
            if (remainder.method_7960() || !class_1799.method_31577(buffered, remainder)) return@forEach
            val space = buffered.method_7914() - buffered.method_7947()
            val inserted = minOf(remainder.method_7947(), space)
            if (inserted > 0) {
                buffered.method_7933(inserted)
                remainder.method_7934(inserted)
            }
        }

        while (!remainder.method_7960() && collectionBuffer.size < COLLECTION_BUFFER_SLOTS) {
            val buffered = remainder.method_7972().apply {
                method_7939(minOf(remainder.method_7947(), remainder.method_7914()))
            }
            collectionBuffer.add(buffered)
            remainder.method_7934(buffered.method_7947())
        }
        if (remainder.method_7947() != stack.method_7947()) method_5431()
        return remainder
    }

    /**
     * Offers the stack to each neighbouring inventory in adjacentInventoryPositions order, passing
     * on whatever the previous one refused. It returns the final remainder and leaves the input
     * stack unchanged.
     */
    private fun insertIntoAdjacentInventories(world: class_3218, stack: class_1799): class_1799 {
        var remainder = stack.method_7972()
        adjacentInventoryPositions().forEach { (inventoryPos, direction) ->
            if (remainder.method_7960()) return@forEach
            val inventory = world.method_8321(inventoryPos) as? class_1263 ?: return@forEach
            remainder = insertIntoInventory(inventory, remainder, direction)
        }
        return remainder
    }

    /**
     * Collects the neighbours of the block and of the block above it, leaving out those two
     * positions, for 10 entries in all. Each neighbour is paired with the opposite direction,
     * which is the face of that inventory touching the farm column. The linked set keeps a stable
     * order.
     */
    private fun adjacentInventoryPositions(): List<Pair<class_2338, class_2350>> {
        val positions = linkedSetOf<Pair<class_2338, class_2350>>()
        listOf(method_11016(), method_11016().method_10084()).forEach { basePos ->
            class_2350.entries.forEach { direction ->
                val inventoryPos = basePos.method_10093(direction)
                if (inventoryPos != method_11016() && inventoryPos != method_11016().method_10084()) {
                    positions.add(inventoryPos to direction.method_10153())
                }
            }
        }
        return positions.toList()
    }

    /**
     * Sided inventories expose only the slots allowed from that face; other inventories offer
     * every slot in index order. An empty slot receives up to the smaller of the item's max count
     * and the inventory's per-slot limit. Matching stacks are topped up to the same limit by
     * changing the stored stack in place, and the inventory is marked changed after each insert.
     */
    private fun insertIntoInventory(inventory: class_1263, stack: class_1799, direction: class_2350): class_1799 {
        val remainder = stack.method_7972()
        val slots = if (inventory is class_1278) {
            inventory.method_5494(direction).toList()
        } else {
            (0 until inventory.method_5439()).toList()
        }

        slots.forEach { slot ->
            if (remainder.method_7960()) return@forEach
            if (!canInsertIntoSlot(inventory, slot, remainder, direction)) return@forEach

            val existing = inventory.method_5438(slot)
            if (existing.method_7960()) {
                val inserted = minOf(remainder.method_7947(), minOf(remainder.method_7914(), inventory.method_5444()))
                inventory.method_5447(slot, remainder.method_7972().apply { method_7939(inserted) })
                remainder.method_7934(inserted)
                inventory.method_5431()
                return@forEach
            }

            if (class_1799.method_31577(existing, remainder)) {
                val maxStackSize = minOf(existing.method_7914(), inventory.method_5444())
                val inserted = minOf(remainder.method_7947(), maxStackSize - existing.method_7947())
                if (inserted > 0) {
                    existing.method_7933(inserted)
                    remainder.method_7934(inserted)
                    inventory.method_5431()
                }
            }
        }
        return remainder
    }

    /**
     * The general slot check must pass, and for sided inventories the face-specific insert check
     * must pass as well.
     */
    private fun canInsertIntoSlot(inventory: class_1263, slot: Int, stack: class_1799, direction: class_2350): Boolean {
        if (!inventory.method_5437(slot, stack)) return false
        return inventory !is class_1278 || inventory.method_5492(slot, stack, direction)
    }

    /**
     * Estimates room without a real item. An empty slot counts if a sided inventory accepts an
     * empty probe stack from that face, and a filled slot counts if it is below its limit,
     * whatever the item.
     */
    private fun hasInventorySpace(inventory: class_1263, direction: class_2350): Boolean {
        val slots = if (inventory is class_1278) {
            inventory.method_5494(direction).toList()
        } else {
            (0 until inventory.method_5439()).toList()
        }

        return slots.any { slot ->
            val probe = class_1799.field_8037
            val existing = inventory.method_5438(slot)
            val isOpenSlot =
                existing.method_7960() &&
                    (inventory !is class_1278 || inventory.method_5492(slot, probe, direction))
            val hasStackSpace =
                !existing.method_7960() &&
                    existing.method_7947() < minOf(existing.method_7914(), inventory.method_5444())
            isOpenSlot || hasStackSpace
        }
    }

    /**
     * Called every tick from tick and after each add or remove, on the server only. It takes the
     * first entry of each role, at most three, and handles each distinct Pokemon once.
     */
    private fun ensureVisiblePokemon() {
        val world = field_11863 as? class_3218 ?: return
        listOfNotNull(
            storedPokemon.firstOrNull { it.slotRole == SlotRole.WATER },
            storedPokemon.firstOrNull { it.slotRole == SlotRole.GRASS },
            storedPokemon.firstOrNull { it.slotRole == SlotRole.NORMAL }
        )
            .distinctBy { it.pokemonId }
            .forEach { ensureVisiblePokemon(world, it) }
    }

    /**
     * Reuses the Pokemon's current entity if it is alive and tethered with this link. Otherwise it
     * searches around the block for entities tethered to this Pokemon's id. With visibility off,
     * any entity found is removed and the link cleared. Otherwise an existing entity is kept near
     * the farm, or a new one is created, placed and tethered.
     */
    private fun ensureVisiblePokemon(world: class_3218, entry: StoredPokemon) {
        val registryAccess = world.method_30349()
        val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess)[entry.pokemonId] ?: return
        var existing: class_1297? = getPokemonEntity(pokemon)?.takeIf {
            it.method_5805() && getTethering(it)?.tetheringId == entry.linkId
        }

        if (existing == null) {
            // The search reaches ten blocks past the wander range; for example, at wander range 5
            // the box grows by 15 on every side.
            val searchBox = class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0)
            val entities = world.method_8390(class_1297::class.java, searchBox) {
                getTethering(it)?.pokemonId == entry.pokemonId
            }
            if (entities.isNotEmpty()) {
                existing = entities.first()
                // Extra copies tethered to the same Pokemon are removed
                for (i in 1 until entities.size) {
                    entities[i].method_31472()
                }
            }
        }

        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            existing?.let {
                it.method_31472()
                if (pokemon.tetheringId == entry.linkId) pokemon.tetheringId = null
            }
            return
        }

        if (existing != null) {
            keepCloseToFarm(world, existing, entry)
            return
        }

        // The tetheringId is set before the entity is created and stays set even if creation or
        // placement fails, so the next tick simply retries.
        pokemon.tetheringId = entry.linkId
        val entity = createPokemonEntity(world, pokemon) ?: return
        val spawnPos = findVisibleSpawnPos(world, entity) ?: return
        // Places the entity at the horizontal centre of the chosen block, level with its bottom
        // face.
        entity.method_33574(spawnPos.method_46558().method_1023(0.0, 0.5, 0.0))
        if (world.method_8649(entity)) {
            // The tethering is attached only after the world accepts the spawn.
            setTethering(entity, createVisibleTethering(entry, entity.method_5628()))
            keepCloseToFarm(world, entity, entry)
        }
    }

    /**
     * Restores this farm's tethering if it is missing, points at another position or carries
     * another link. The walk-back check runs only on every twentieth game tick and only for mob
     * entities, and it steers toward a freshly chosen spawn position at RETURN_SPEED.
     */
    private fun keepCloseToFarm(world: class_3218, entity: class_1297, entry: StoredPokemon) {
        val tethering = getTethering(entity)
        if (tethering == null || tethering.pasturePos != method_11016() || tethering.tetheringId != entry.linkId) {
            setTethering(entity, createVisibleTethering(entry, entity.method_5628()))
        }

        val mob = entity as? class_1308 ?: return
        if (world.method_8510() % 20L != 0L) return
        val leashRange = CobblemonWorkforceConfig.pokemonWanderRange
        // Manhattan distance, so a Pokemon 3 blocks east and 3 south at wander range 5 is
        // walked back.
        if (mob.method_24515().method_19455(method_11016()) > leashRange) {
            findVisibleSpawnPos(world, entity)?.let { target ->
                mob.method_5942().method_6337(
                    target.method_10263() + 0.5,
                    target.method_10264().toDouble(),
                    target.method_10260() + 0.5,
                    RETURN_SPEED
                )
            }
        }
    }

    /**
     * The pasture box reaches wanderRange + 8 blocks horizontally, one block further on the
     * positive side, and spans from 3 below to 5 above the block. For example, at wander range 5,
     * x and z run from -13 to +14.
     */
    private fun createVisibleTethering(entry: StoredPokemon, entityId: Int): PokemonPastureBlockEntity.Tethering {
        val wanderRange = CobblemonWorkforceConfig.pokemonWanderRange
        val pastureRange = wanderRange + 8
        return PokeFarmVisibleTethering(
            entityId,
            this,
            wanderRange,
            method_11016().method_10069(-pastureRange, -3, -pastureRange),
            method_11016().method_10069(pastureRange + 1, 5, pastureRange + 1),
            entry.ownerId,
            entry.ownerName,
            entry.linkId,
            entry.pokemonId,
            entry.pcId,
            method_11016()
        )
    }

    /**
     * Width is the entity box's x-length rounded up, at least 1. For each horizontal direction, in
     * random order, it starts width + 1 blocks out and steps one block further on each try,
     * wanderRange + 1 tries, with the collision box moved in step. For example, width 1 gives a
     * first candidate 3 blocks out. Returns the first height makeSuitableY accepts, or null after
     * logging.
     */
    private fun findVisibleSpawnPos(world: class_3218, entity: class_1297): class_2338? {
        val width = ceil(entity.method_5829().method_17939()).toInt().coerceAtLeast(1)
        val directions = class_2350.class_2353.field_11062.toList().shuffled()
        val wanderRange = CobblemonWorkforceConfig.pokemonWanderRange

        for (direction in directions) {
            val idealPlace = method_11016().method_10079(direction, width + 1)
            var boundingBox = entity.method_18377(class_4050.field_18076)
                .method_30757(idealPlace.method_46558().method_1023(0.0, 0.5, 0.0))

            for (i in 0..wanderRange) {
                boundingBox = boundingBox.method_989(
                    direction.method_10148().toDouble(),
                    0.0,
                    direction.method_10165().toDouble()
                )
                makeSuitableY(world, idealPlace.method_10079(direction, i + 1), entity, boundingBox)?.let {
                    return it
                }
            }
        }

        Cobblemon.LOGGER.warn("Could not find a safe visible spawn position for Farm Assistant at ${method_11016()}")
        return null
    }

    private fun makeSuitableY(world: class_1937, pos: class_2338, entity: class_1297, boundingBox: class_238): class_2338? {
        // If the box collides at this height, look upward for the first free height over a safe
        // floor; otherwise look downward for solid ground. Either search gives up after 15 blocks.
        if (world.method_39454(entity, boundingBox)) {
            for (j in 1 until 16) {
                val newBox = boundingBox.method_989(0.5, j.toDouble(), 0.5)
                if (!world.method_39454(entity, newBox)) {
                    if (isSafeFloor(world, pos.method_10069(0, j - 1, 0), entity)) {
                        // The box is free at height j and the block at j - 1 is a safe floor, so
                        // the entity stands at j.
                        return pos.method_10069(0, j, 0)
                    }
                }
            }
        } else {
            // Going down, a box that collides at depth j means ground was reached; the position
            // one above that floor block is returned.
            for (j in 1 until 16) {
                val newBox = boundingBox.method_989(0.5, -j.toDouble(), 0.5)
                if (world.method_39454(entity, newBox)) {
                    if (isSafeFloor(world, pos.method_10069(0, -j, 0), entity)) {
                        return pos.method_10069(0, -j + 1, 0)
                    }
                }
            }
        }

        return null
    }

    /**
     * Air is never a floor. Any other block must pass either surface check for this entity, the
     * second one for its upward face.
     */
    private fun isSafeFloor(world: class_1937, pos: class_2338, entity: class_1297): Boolean {
        val state = world.method_8320(pos)
        return !state.method_26215() && (
            state.method_26168(world, pos, entity) ||
                state.method_26169(world, pos, entity, class_2350.field_11036)
            )
    }

    /**
     * Any failure while building the entity is logged and turned into null, so
     * ensureVisiblePokemon skips spawning this tick.
     */
    private fun createPokemonEntity(world: class_3218, pokemon: Pokemon): PokemonEntity? =
        try {
            PokemonEntity(world, pokemon, CobblemonEntities.POKEMON).also { it.method_18382() }
        } catch (e: Throwable) {
            Cobblemon.LOGGER.warn("Could not create visible Farm Assistant Pokemon entity", e)
            null
        }

    private fun getPokemonEntity(pokemon: Pokemon): PokemonEntity? = pokemon.entity

    private fun getTethering(entity: class_1297): PokemonPastureBlockEntity.Tethering? =
        (entity as? PokemonEntity)?.tethering

    private fun setTethering(entity: class_1297, tethering: PokemonPastureBlockEntity.Tethering?) {
        (entity as? PokemonEntity)?.tethering = tethering
    }

    /**
     * Counts only awake Water helpers. For example, power 128 gives 5 + 1 = 6, 256 gives 7, and
     * anything higher stays at 7. No power gives 0, which turns watering off.
     */
    private fun wateringRange(world: class_3218): Int {
        val waterPower = storedPokemon
            .filter { it.slotRole == SlotRole.WATER && PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId) }
            .sumOf { it.farmPower }
        if (waterPower <= 0) return 0
        return (BASE_WATERING_RANGE + waterPower / 128).coerceIn(BASE_WATERING_RANGE, MAX_WATERING_RANGE)
    }

    /**
     * Uses the same area as hydrateFarmland: within the current watering range on x and z, and two
     * blocks on y. Returns false on a client world.
     */
    private fun isWatering(world: class_1937, farmlandPos: class_2338): Boolean {
        val serverWorld = world as? class_3218 ?: return false
        val range = wateringRange(serverWorld)
        val dx = kotlin.math.abs(farmlandPos.method_10263() - method_11016().method_10263())
        val dy = kotlin.math.abs(farmlandPos.method_10264() - method_11016().method_10264())
        val dz = kotlin.math.abs(farmlandPos.method_10260() - method_11016().method_10260())
        return range > 0 && dy <= 2 && dx <= range && dz <= range
    }

    /**
     * A snapshot taken when the Pokemon is added: the name and type flags are not refreshed, and
     * behaviour follows slotRole rather than the flags.
     */
    data class StoredPokemon(
        val ownerId: UUID,
        val pcId: UUID,
        val pokemonId: UUID,
        val linkId: UUID,
        val ownerName: String,
        val pokemonName: String,
        val water: Boolean,
        val grass: Boolean,
        val normal: Boolean,
        val slotRole: SlotRole,
        val farmPower: Int
    ) {
        fun toNbt(): class_2487 = class_2487().apply {
            method_25927("OwnerId", ownerId)
            method_25927("PcId", pcId)
            method_25927("PokemonId", pokemonId)
            method_25927("LinkId", linkId)
            method_10582("OwnerName", ownerName)
            method_10582("PokemonName", pokemonName)
            method_10556("Water", water)
            method_10556("Grass", grass)
            method_10556("Normal", normal)
            method_10582("SlotRole", slotRole.name)
            method_10569("FarmPower", farmPower)
        }

        companion object {
            /**
             * A missing or non-positive FarmPower loads as 1, so a restored helper always adds
             * something to its role's power.
             */
            fun fromNbt(nbt: class_2487): StoredPokemon = StoredPokemon(
                ownerId = nbt.method_25926("OwnerId"),
                pcId = nbt.method_25926("PcId"),
                pokemonId = nbt.method_25926("PokemonId"),
                linkId = nbt.method_25926("LinkId"),
                ownerName = nbt.method_10558("OwnerName"),
                pokemonName = nbt.method_10558("PokemonName"),
                water = nbt.method_10577("Water"),
                grass = nbt.method_10577("Grass"),
                normal = nbt.method_10577("Normal"),
                slotRole = SlotRole.fromNbt(nbt),
                farmPower = nbt.method_10550("FarmPower").takeIf { it > 0 } ?: 1
            )
        }
    }

    /**
     * Mutable so that flushCollectionBuffer and every harvest in the same farm tick draw from one
     * shared count.
     */
    private data class CollectionBudget(var remainingItems: Int)

    enum class SlotRole {
        GRASS,
        WATER,
        NORMAL;

        companion object {
            /**
             * An unknown or missing name makes valueOf throw. The fallback then picks from the
             * stored type flags in the order Grass, Water, Normal, and finally GRASS.
             */
            fun fromNbt(nbt: class_2487): SlotRole = runCatching { valueOf(nbt.method_10558("SlotRole")) }
                .getOrNull()
                ?: when {
                    nbt.method_10577("Grass") -> GRASS
                    nbt.method_10577("Water") -> WATER
                    nbt.method_10577("Normal") -> NORMAL
                    else -> GRASS
                }
        }
    }

    companion object {
        private const val WATER_SLOT_UNLOCKED_KEY = "WaterSlotUnlocked"
        private const val NORMAL_SLOT_UNLOCKED_KEY = "NormalSlotUnlocked"
        private const val LEGACY_UNLOCKED_SLOTS_KEY = "UnlockedSlots"
        private const val COLLECTION_BUFFER_KEY = "CollectionBuffer"

        /**
         * RANGE is the horizontal radius of the area where crops are grown and harvested.
         */
        private const val RANGE = 5
        private const val RETURN_SPEED = 0.35
        private const val BASE_WATERING_RANGE = 5
        private const val MAX_WATERING_RANGE = 7
        private const val MAX_ACTIONS_PER_TICK = 8
        private const val MAX_HARVEST_MULTIPLIER = 3
        private const val MAX_COLLECTION_ITEMS_PER_TICK = 96
        private const val COLLECTION_BUFFER_SLOTS = 27

        /**
         * Uses whichever of Attack and Special Attack gives the larger result.
         */
        private fun farmPowerFor(pokemon: Pokemon): Int {
            val attackPower = calculatedFarmPower(pokemon, Stats.ATTACK)
            val specialAttackPower = calculatedFarmPower(pokemon, Stats.SPECIAL_ATTACK)
            return maxOf(attackPower, specialAttackPower)
        }

        /**
         * Scales the base stat by IV and EV bonus percents from config and by a level multiplier,
         * truncates, and returns at least 1. EVs count only in whole steps of 4. For example, base
         * 100 at level 50 with no IV or EV bonus gives 100, and at level 100 gives 200.
         */
        private fun calculatedFarmPower(pokemon: Pokemon, stat: Stat): Int {
            val baseStat = pokemon.form.baseStats[stat] ?: 0
            val iv = pokemon.ivs.getOrDefault(stat)
            val ev = pokemon.evs.getOrDefault(stat)
            val ivBonus = iv * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
            val evBonus = ev / 4 * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
            val levelMultiplier = levelMultiplier(pokemon.level)
            return (baseStat * (1.0 + ivBonus + evBonus) * levelMultiplier).toInt().coerceAtLeast(1)
        }

        /**
         * Rises linearly from 0.02 to 1.0 up to level 50 and from 1.0 to 2.0 above it, with levels
         * capped at 100. For example, level 25 gives 0.5 and level 75 gives 1.5.
         */
        private fun levelMultiplier(level: Int): Double =
            if (level <= 50) {
                level.coerceAtLeast(1) / 50.0
            } else {
                1.0 + (level.coerceAtMost(100) - 50) / 50.0
            }

        /**
         * For example, power 0 gives 1 action, 160 gives 3, and 560 or more gives the cap of 8.
         */
        private fun actionCountFor(power: Int): Int =
            (1 + power / 80).coerceIn(1, MAX_ACTIONS_PER_TICK)

        /**
         * For example, power below 180 gives 1x, 180 gives 2x, and 360 or more gives the cap of
         * 3x.
         */
        private fun harvestMultiplierFor(power: Int): Int =
            (1 + power / 180).coerceIn(1, MAX_HARVEST_MULTIPLIER)

        /**
         * For example, power 0 gives 4 items per farm tick, 12 gives 5, and 1104 or more gives the
         * cap of 96.
         */
        private fun collectionItemLimitFor(power: Int): Int =
            (4 + power / 12).coerceIn(4, MAX_COLLECTION_ITEMS_PER_TICK)

        /**
         * Scans every position within the largest possible watering range of the farmland for a
         * farm block entity whose current range covers it. That is 15x5x15 = 1125 lookups per
         * call.
         */
        @JvmStatic
        fun isWateredByAssistant(level: class_1937, farmlandPos: class_2338): Boolean {
            return class_2338.method_10097(
                farmlandPos.method_10069(-MAX_WATERING_RANGE, -2, -MAX_WATERING_RANGE),
                farmlandPos.method_10069(MAX_WATERING_RANGE, 2, MAX_WATERING_RANGE)
            ).any { pos ->
                (level.method_8321(pos) as? PokeFarmBlockEntity)?.isWatering(level, farmlandPos) == true
            }
        }

        /**
         * Works on the server only. Visible entities are checked every tick and farm work runs
         * every 40 game ticks. The ON property from PokeGeneratorBlock shows whether any stored
         * Pokemon is awake, and it is written only when it changes.
         */
        fun tick(level: class_1937, pos: class_2338, state: class_2680, blockEntity: PokeFarmBlockEntity) {
            if (level !is class_3218) return
            blockEntity.ensureVisiblePokemon()
            if (level.method_8510() % 40L == 0L) blockEntity.tickFarm(level)
            val hasAwakePokemon = blockEntity.storedPokemon.any {
                PokemonWorkforceStatus.isAwake(level, it.pcId, it.pokemonId)
            }
            if (state.method_11654(PokeGeneratorBlock.ON) != hasAwakePokemon) {
                level.method_8652(pos, state.method_11657(PokeGeneratorBlock.ON, hasAwakePokemon), 3)
            }
        }
    }
}
