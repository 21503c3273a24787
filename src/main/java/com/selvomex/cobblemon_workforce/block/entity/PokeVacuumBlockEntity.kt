/*
 * Runs a single-slot work station where one Normal-type Pokemon, tracked by its PC entry, pulls
 * nearby dropped items into adjacent inventories. On placement a power score is computed from the
 * Pokemon's stats and stored, and that score sets the sweep range, the tick interval and the
 * per-step item budget. Each server tick, the companion tick calls tickVacuum, which keeps a
 * tethered entity visible near the block, empties a 27-entry overflow buffer into neighbouring
 * inventories, and on interval ticks moves item stacks from the world into those inventories or
 * the buffer. The stored Pokemon and the buffer are saved to NBT, and a random link id ties the
 * Pokemon, its spawned entity and its tethering together.
 */
package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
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
import net.minecraft.class_1542
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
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
 * Block entity holding at most one StoredPokemon plus the overflow buffer, exposed through
 * WorkforcePastureHost so the pasture screen can list, add and remove that Pokemon.
 */
class PokeVacuumBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(CobblemonWorkforceBlocks.POKE_VACUUM_BLOCK_ENTITY, pos, state), WorkforcePastureHost {
    override val pastureDisplayName = "Poke Vacuum"
    override val wrongTypeMessage = "Only Normal-type Pokemon can power this vacuum."

    /**
     * One Pokemon per vacuum, matching canAddPokemon.
     */
    override fun slotLimit(): Int = 1

    override fun onPasturedMessage(pokemon: Pokemon): String = "${pokemon.getDisplayName().string} is now collecting nearby items."

    /**
     * Null while the vacuum is empty; each work path returns early when this is null.
     */
    private var storedPokemon: StoredPokemon? = null
    /**
     * Items collected with no room in a neighbouring inventory; addToCollectionBuffer caps it at
     * COLLECTION_BUFFER_SLOTS entries, it is saved as CollectionBuffer, and dropStoredItems
     * empties it.
     */
    private val collectionBuffer = mutableListOf<class_1799>()
    private var pathAttempts = 0

    fun hasPokemon(): Boolean = storedPokemon != null

    /**
     * False when empty, since a null owner never equals a player UUID.
     */
    override fun isOwner(player: class_3222): Boolean = storedPokemon?.ownerId == player.method_5667()

    override fun canAddPokemon(): Boolean = storedPokemon == null

    /**
     * True when any of the Pokemon's types is Normal, so dual types such as Normal/Flying qualify.
     */
    override fun accepts(pokemon: Pokemon): Boolean = pokemon.types.any { it == ElementalTypes.NORMAL }

    override fun addPokemon(
        player: class_3222,
        pokemon: Pokemon,
        pcId: UUID,
    ): Boolean {
        // Fails with no side effects when the slot is taken or the type is wrong.
        if (!canAddPokemon() || !accepts(pokemon)) return false

        // A fresh link id per placement; releaseLinkedPokemon and the entity lookups match on it,
        // so entities or tetherings left from an earlier placement no longer count as this one's.
        val linkId = UUID.randomUUID()
        pokemon.tetheringId = linkId
        // Power is computed once here from current stats, so later stat or level changes don't
        // alter range, interval or item limit until the Pokemon is placed again.
        storedPokemon =
            StoredPokemon(
                ownerId = player.method_5667(),
                pcId = pcId,
                pokemonId = pokemon.uuid,
                linkId = linkId,
                ownerName = player.method_7334().name,
                pokemonName = pokemon.getDisplayName().string,
                level = pokemon.level,
                vacuumPower = vacuumPowerFor(pokemon),
            )
        method_5431()
        // Spawns or adopts the visible entity at once instead of waiting for the next tick.
        ensureVisiblePokemon()
        return true
    }

    override fun removePokemon(pokemonId: UUID): Boolean {
        val stored = storedPokemon ?: return false
        if (stored.pokemonId != pokemonId) return false

        // Release runs while the entry still exists because it needs the entry's pcId and linkId.
        releaseLinkedPokemon(stored)
        storedPokemon = null
        pathAttempts = 0
        method_5431()
        ensureVisiblePokemon()
        return true
    }

    override fun ownsPokemon(
        player: class_3222,
        pokemonId: UUID,
    ): Boolean {
        val stored = storedPokemon ?: return false
        return stored.ownerId == player.method_5667() && stored.pokemonId == pokemonId
    }

    override fun storedPokemonIdsFor(player: class_3222): List<UUID> {
        val stored = storedPokemon ?: return emptyList()
        return if (stored.ownerId == player.method_5667()) listOf(stored.pokemonId) else emptyList()
    }

    fun releaseLinkedPokemon() {
        storedPokemon?.let { releaseLinkedPokemon(it) }
    }

    private fun releaseLinkedPokemon(entry: StoredPokemon) {
        // Without a loaded world and server there is no registry access, so nothing is released.
        val registryAccess = field_11863?.method_8503()?.method_30611() ?: return
        val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess)[entry.pokemonId] ?: return
        // Only an entity tethered by this placement's link id is discarded, and tetheringId is
        // cleared only if it still matches, so a Pokemon linked elsewhere since then is left
        // untouched.
        pokemon.entity?.takeIf { it.tethering?.tetheringId == entry.linkId }?.method_31472()
        if (pokemon.tetheringId == entry.linkId) pokemon.tetheringId = null
    }

    override fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        val entry = storedPokemon ?: return emptyList()
        // Falls back to the viewer's registry manager when the block entity has no world or
        // server.
        val registryAccess = field_11863?.method_8503()?.method_30611() ?: viewer.method_56673()
        val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess)[entry.pokemonId] ?: return emptyList()
        // The DTO's boolean reports whether an entity tethered to this placement currently exists.
        val entity = pokemon.entity?.takeIf { it.tethering?.tetheringId == entry.linkId }

        return listOf(
            OpenPasturePacket.PasturePokemonDataDTO(
                pokemon.uuid,
                entry.ownerId,
                pokemon.getDisplayName(),
                null,
                pokemon.species.resourceIdentifier,
                pokemon.aspects,
                pokemon.heldItem(),
                pokemon.level,
                entity != null,
                emptySet(),
            ),
        )
    }

    fun dropStoredItems(
        world: class_3218,
        pos: class_2338,
    ) {
        // Drops copies of each non-empty buffered stack at the given position, then empties the
        // buffer so the same items can't be dropped twice.
        collectionBuffer.filterNot { it.method_7960() }.forEach { stack ->
            class_2248.method_9577(world, pos, stack.method_7972())
        }
        collectionBuffer.clear()
        method_5431()
    }

    override fun method_11014(
        nbt: class_2487,
        registryLookup: class_7225.class_7874,
    ) {
        super.method_11014(nbt, registryLookup)
        // A missing Pokemon tag reads as an empty compound, which becomes null here.
        storedPokemon =
            nbt
                .method_10562("Pokemon")
                .takeIf { !it.method_33133() }
                ?.let { StoredPokemon.fromNbt(it) }
        collectionBuffer.clear()
        // Type 10 selects compound entries; stacks that decode as empty are skipped.
        val buffer = nbt.method_10554("CollectionBuffer", 10)
        for (i in 0 until buffer.size) {
            val stack = class_1799.method_57359(registryLookup, buffer.method_10602(i))
            if (!stack.method_7960()) collectionBuffer.add(stack)
        }
    }

    override fun method_11007(
        nbt: class_2487,
        registryLookup: class_7225.class_7874,
    ) {
        super.method_11007(nbt, registryLookup)
        // No Pokemon tag is written when empty, which readNbt maps back to null.
        storedPokemon?.let { nbt.method_10566("Pokemon", it.toNbt()) }
        val buffer = class_2499()
        collectionBuffer.filterNot { it.method_7960() }.forEach { stack ->
            buffer.add(stack.method_57375(registryLookup))
        }
        nbt.method_10566("CollectionBuffer", buffer)
    }

    /**
     * Does one tick of server-side work. The buffer flush runs on every awake tick, but the item
     * sweep runs only when the world time is a multiple of the power-based interval. The flush and
     * the sweep each get a full item budget, so on a sweep tick up to twice itemLimitFor items can
     * move.
     */
    private fun tickVacuum(world: class_3218) {
        val pokemon = storedPokemon ?: return
        // Keeps the visible entity in place even while the Pokemon is asleep.
        ensureVisiblePokemon()
        // An asleep Pokemon stops both the flush and the sweep.
        if (!PokemonWorkforceStatus.isAwake(world, pokemon.pcId, pokemon.pokemonId)) return
        flushCollectionBuffer(world, itemLimitFor(pokemon.vacuumPower))

        // Example: power 194 gives an interval of 24 - 10 = 14, so the sweep runs on ticks
        // divisible by 14.
        if (world.method_8510() % intervalFor(pokemon.vacuumPower).toLong() != 0L) return

        val range = rangeFor(pokemon.vacuumPower).toDouble()
        // Takes live item entities with non-empty stacks inside the block's box grown by range on
        // every side, and sorts them nearest to the block centre first.
        val items =
            world
                .method_8390(class_1542::class.java, class_238(method_11016()).method_1014(range)) {
                    it.method_5805() && !it.method_6983().method_7960()
                }.sortedBy {
                    it.method_5649(
                        method_11016().method_10263() + 0.5,
                        method_11016().method_10264() + 0.5,
                        method_11016().method_10260() + 0.5,
                    )
                }

        // The nearest item only steers the Pokemon; collection below does not wait for it to
        // arrive.
        val item = items.firstOrNull() ?: return
        val entity = visiblePokemonEntity(world, pokemon)
        // Starts pathing when there is no visible entity or the entity is more than 2.5 blocks
        // (6.25 squared) from the item.
        if (entity == null || !isNearItem(entity, item)) {
            movePokemonToItem(world, pokemon, entity, item)
        }
        pathAttempts = 0

        // The budget counts items, not stacks; each moved item uses one, and at most 16 entities
        // are visited.
        var remainingItems = itemLimitFor(pokemon.vacuumPower)
        for (nearbyItem in items.take(MAX_ITEM_ENTITIES_PER_SWEEP)) {
            if (remainingItems <= 0) break

            // Works on a copy so the entity's stack shrinks only by what was actually placed.
            val stack = nearbyItem.method_6983().method_7972()
            val movedAmount = minOf(stack.method_7947(), remainingItems)
            // Offers only movedAmount items, and whatever neither the inventories nor the buffer
            // accept comes back as remainder. Example: 40 items with 25 budget left and 5 returned
            // gives moved 20, leaving 20 on the entity.
            val remainder = routeStack(world, stack.method_7972().also { it.method_7939(movedAmount) })
            val moved = movedAmount - remainder.method_7947()
            if (moved <= 0) continue

            remainingItems -= moved
            stack.method_7934(moved)
            // A fully taken stack removes the entity; otherwise the reduced copy is written back
            // to it.
            if (stack.method_7960()) {
                nearbyItem.method_31472()
            } else {
                nearbyItem.method_6979(stack)
            }
        }
    }

    /**
     * Tries neighbouring inventories first and buffers only what they refuse; the result is what
     * must stay in the world.
     */
    private fun routeStack(
        world: class_3218,
        stack: class_1799,
    ): class_1799 {
        val remainder = insertIntoAdjacentInventories(world, stack)
        if (remainder.method_7960()) return class_1799.field_8037
        return addToCollectionBuffer(remainder)
    }

    /**
     * Moves buffered stacks into neighbouring inventories in list order until itemLimit items have
     * moved. Each stack shrinks in place by the amount accepted, and stacks that reach empty are
     * removed through the iterator so no empty entries remain. Stacks that no inventory accepts
     * stay for a later tick.
     */
    private fun flushCollectionBuffer(
        world: class_3218,
        itemLimit: Int,
    ) {
        if (collectionBuffer.isEmpty()) return

        var remainingItems = itemLimit
        val iterator = collectionBuffer.listIterator()
        while (iterator.hasNext() && remainingItems > 0) {
            val buffered = iterator.next()
            if (buffered.method_7960()) {
                iterator.remove()
                continue
            }

            val stack = buffered.method_7972()
            val movedAmount = minOf(stack.method_7947(), remainingItems)
            val remainder = insertIntoAdjacentInventories(world, stack.method_7972().also { it.method_7939(movedAmount) })
            val moved = movedAmount - remainder.method_7947()
            if (moved > 0) {
                buffered.method_7934(moved)
                remainingItems -= moved
                method_5431()
            }
            if (buffered.method_7960()) iterator.remove()
        }
    }

    /**
     * Merges into matching buffered stacks up to their max size first, then opens new entries of
     * at most one max stack each while fewer than 27 entries exist. Example: 100 items of a
     * 64-stack item with no match and two free entries become 64 and 36. Returns what didn't fit,
     * and marks the block entity dirty only if something was taken.
     */
    private fun addToCollectionBuffer(stack: class_1799): class_1799 {
        val remainder = stack.method_7972()
        collectionBuffer.forEach { buffered ->
            if (!remainder.method_7960() && class_1799.method_31577(buffered, remainder)) {
                val moved = minOf(remainder.method_7947(), buffered.method_7914() - buffered.method_7947())
                if (moved > 0) {
                    buffered.method_7933(moved)
                    remainder.method_7934(moved)
                }
            }
        }

        while (!remainder.method_7960() && collectionBuffer.size < COLLECTION_BUFFER_SLOTS) {
            val buffered =
                remainder.method_7972().also {
                    it.method_7939(minOf(remainder.method_7947(), remainder.method_7914()))
                }
            collectionBuffer.add(buffered)
            remainder.method_7934(buffered.method_7947())
        }
        if (remainder.method_7947() != stack.method_7947()) method_5431()
        return remainder
    }

    /**
     * Offers the stack to each neighbouring block entity that is an inventory, in
     * adjacentInventoryPositions order, passing each remainder on to the next.
     */
    private fun insertIntoAdjacentInventories(
        world: class_3218,
        stack: class_1799,
    ): class_1799 {
        var remainder = stack.method_7972()
        for ((inventoryPos, face) in adjacentInventoryPositions()) {
            if (remainder.method_7960()) break
            val inventory = world.method_8321(inventoryPos) as? class_1263 ?: continue
            remainder = insertIntoInventory(inventory, remainder, face)
        }
        return remainder
    }

    // Positions touching the vacuum or the block above it, paired with the face pointing back at the vacuum.
    private fun adjacentInventoryPositions(): List<Pair<class_2338, class_2350>> =
        buildSet {
            // The vacuum's own position and the one above it are both sources; their six
            // neighbours each, minus the two sources themselves, give 10 positions.
            listOf(method_11016(), method_11016().method_10084()).forEach { source ->
                class_2350.entries.forEach { direction ->
                    val inventoryPos = source.method_10093(direction)
                    if (inventoryPos != method_11016() && inventoryPos != method_11016().method_10084()) {
                        add(inventoryPos to direction.method_10153())
                    }
                }
            }
        }.toList()

    /**
     * Sided inventories expose only the slots for the given face and must also allow insertion
     * through it, while plain inventories are tried slot by slot from 0. An empty slot takes up to
     * the smaller of the stack's max size and the inventory's per-slot limit, and an occupied slot
     * takes only a matching item, filled to that same limit.
     */
    private fun insertIntoInventory(
        inventory: class_1263,
        stack: class_1799,
        face: class_2350,
    ): class_1799 {
        val remainder = stack.method_7972()
        val slots =
            if (inventory is class_1278) {
                inventory.method_5494(face).toList()
            } else {
                (0 until inventory.method_5439()).toList()
            }

        for (slot in slots) {
            if (remainder.method_7960()) break
            if (!inventory.method_5437(slot, remainder)) continue
            if (inventory is class_1278 && !inventory.method_5492(slot, remainder, face)) continue

            val existing = inventory.method_5438(slot)
            if (existing.method_7960()) {
                // Example: 100 items with a stack max of 64 and an inventory limit of 64 puts 64
                // here and carries 36 on to later slots.
                val moved = minOf(remainder.method_7947(), remainder.method_7914(), inventory.method_5444())
                inventory.method_5447(slot, remainder.method_7972().also { it.method_7939(moved) })
                remainder.method_7934(moved)
                // Each change marks the inventory dirty so that it gets saved.
                inventory.method_5431()
            } else if (class_1799.method_31577(existing, remainder)) {
                val maxStackSize = minOf(existing.method_7914(), inventory.method_5444())
                val moved = minOf(remainder.method_7947(), maxStackSize - existing.method_7947())
                if (moved > 0) {
                    existing.method_7933(moved)
                    remainder.method_7934(moved)
                    inventory.method_5431()
                }
            }
        }
        return remainder
    }

    /**
     * Does nothing until the block entity has a server world and a stored Pokemon.
     */
    private fun ensureVisiblePokemon() {
        val world = field_11863 as? class_3218 ?: return
        val entry = storedPokemon ?: return
        ensureVisiblePokemon(world, entry)
    }

    /**
     * Reuses the Pokemon's live entity if it carries this link id; otherwise it adopts the first
     * nearby entity whose tethering names this Pokemon, or spawns a new one. With
     * showPokemonOutside off, it removes the entity instead.
     */
    private fun ensureVisiblePokemon(
        world: class_3218,
        entry: StoredPokemon,
    ) {
        val pokemon =
            Cobblemon.storage
                .getPC(entry.pcId, world.method_30349())[entry.pokemonId] ?: return
        val existing = pokemon.entity?.takeIf { it.method_5805() && it.tethering?.tetheringId == entry.linkId }
        val visibleEntity: class_1297? =
            existing ?: run {
                // Adopt a leftover entity tethered to this Pokemon and remove any duplicates.
                val nearbyPokemon =
                    world.method_8390(
                        class_1297::class.java,
                        class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0),
                    ) { entity ->
                        entity.tethering?.pokemonId == entry.pokemonId
                    }
                // Only PokemonEntity instances can match, since the tethering extension reads null
                // for every other entity.
                nearbyPokemon.firstOrNull()?.also {
                    nearbyPokemon.drop(1).forEach { duplicate -> duplicate.method_31472() }
                }
            }

        // With display off, any found entity is removed and the Pokemon's tetheringId is cleared
        // if it still belongs to this placement.
        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            visibleEntity?.method_31472()
            if (pokemon.tetheringId == entry.linkId) pokemon.tetheringId = null
            return
        }
        if (visibleEntity != null) {
            keepTethered(visibleEntity, entry)
            return
        }

        pokemon.tetheringId = entry.linkId
        val entity = createPokemonEntity(world, pokemon) ?: return
        // No spawn happens when no suitable position is found; tickVacuum calls this again on
        // every tick.
        val spawnPos = findVisibleSpawnPos(world, entity) ?: return

        // Uses the block centre moved down 0.5, which is the bottom centre of the block.
        entity.method_33574(
            spawnPos.method_46558().method_1023(0.0, 0.5, 0.0),
        )
        // The tethering is attached only after the world accepts the entity, using the id the
        // entity now has.
        if (world.method_8649(entity)) {
            entity.tethering = createVisibleTethering(entry, entity.method_5628())
            keepTethered(entity, entry)
        }
    }

    /**
     * Returns the Pokemon's entity only when it is alive and tethered by this placement's link id,
     * and null otherwise.
     */
    private fun visiblePokemonEntity(
        world: class_3218,
        entry: StoredPokemon,
    ): class_1297? {
        val pokemon =
            Cobblemon.storage
                .getPC(entry.pcId, world.method_30349())[entry.pokemonId] ?: return null
        return pokemon.entity?.takeIf { it.method_5805() && it.tethering?.tetheringId == entry.linkId }
    }

    private fun movePokemonToItem(
        world: class_3218,
        entry: StoredPokemon,
        entity: class_1297?,
        item: class_1542,
    ): Boolean {
        // With no entity passed in, it tries to create one and returns false if that still yields
        // nothing.
        val visibleEntity =
            entity ?: run {
                ensureVisiblePokemon(world, entry)
                visiblePokemonEntity(world, entry) ?: return false
            }
        keepTethered(visibleEntity, entry)
        // Only mob entities have navigation; the result is whether a path to the item was started.
        val mob = visibleEntity as? class_1308
        return if (mob == null) {
            false
        } else {
            mob.method_5942()?.method_6337(
                item.method_23317(),
                item.method_23318(),
                item.method_23321(),
                WORK_SPEED,
            ) ?: false
        }
    }

    private fun isNearItem(
        entity: class_1297,
        item: class_1542,
    ): Boolean =
        entity.method_5649(item.method_23317(), item.method_23318(), item.method_23321()) <= PICKUP_DISTANCE_SQR

    /**
     * Replaces the tethering when it is missing, anchored at another block, or from another
     * placement.
     */
    private fun keepTethered(
        entity: class_1297,
        entry: StoredPokemon,
    ) {
        val tethering = entity.tethering
        if (tethering == null || tethering.pasturePos != method_11016() || tethering.tetheringId != entry.linkId) {
            entity.tethering = createVisibleTethering(entry, entity.method_5628())
        }
    }

    /**
     * Builds the roaming box from power. Example: power 194 gives rangeFor 10, so range is 14, and
     * the box spans x and z from -14 to +15 and y from -3 to +19 around the block. canRoamTo also
     * limits the x and z distance from the block to 14 each.
     */
    private fun createVisibleTethering(
        entry: StoredPokemon,
        entityId: Int,
    ): PokemonPastureBlockEntity.Tethering {
        val range = rangeFor(entry.vacuumPower) + 4
        val minPos = method_11016().method_10069(-range, -3, -range)
        val maxPos = method_11016().method_10069(range + 1, range + 5, range + 1)
        return object : PokemonPastureBlockEntity.Tethering(
            minPos,
            maxPos,
            entry.ownerId,
            entry.ownerName,
            entry.linkId,
            entry.pokemonId,
            entry.pcId,
            entityId,
            method_11016(),
        ) {
            override fun canRoamTo(pos: class_2338): Boolean =
                super.canRoamTo(pos) &&
                    kotlin.math.abs(pos.method_10263() - this@PokeVacuumBlockEntity.method_11016().method_10263()) <= range &&
                    kotlin.math.abs(pos.method_10260() - this@PokeVacuumBlockEntity.method_11016().method_10260()) <= range
        }
    }

    /**
     * Tries south, west, east, then north. For each direction it starts width + 1 blocks out,
     * where width is the entity's box size along x rounded up and at least 1. It then steps
     * outward one block at a time, up to pokemonWanderRange + 1 steps, and returns the first
     * position makeSuitableY accepts. The test box moves before each check, so it lines up with
     * the position being tested.
     */
    private fun findVisibleSpawnPos(
        world: class_3218,
        entity: class_1297,
    ): class_2338? {
        val width = ceil(entity.method_5829().method_17939()).toInt().coerceAtLeast(1)
        return listOf(class_2350.field_11035, class_2350.field_11039, class_2350.field_11034, class_2350.field_11043)
            .firstNotNullOfOrNull { direction ->
                val idealPos = method_11016().method_10079(direction, width + 1)
                var box =
                    entity
                        .method_18377(class_4050.field_18076)
                        .method_30757(idealPos.method_46558().method_1023(0.0, 0.5, 0.0))
                (0..CobblemonWorkforceConfig.pokemonWanderRange)
                    .firstNotNullOfOrNull { i ->
                        box = box.method_989(direction.method_10148().toDouble(), 0.0, direction.method_10165().toDouble())
                        makeSuitableY(world, idealPos.method_10079(direction, i + 1), entity, box)
                    }
            }
    }

    // Scans up to 15 blocks vertically from the given position for a height with a safe floor.
    private fun makeSuitableY(
        world: class_1937,
        pos: class_2338,
        entity: class_1297,
        box: class_238,
    ): class_2338? {
        // When the box test is true at the start height, it climbs to the first height where the
        // test is false over a safe floor one block below. Otherwise it descends to the first
        // height where the test is true and that block is a safe floor, and returns the height one
        // above it.
        if (world.method_39454(entity, box)) {
            for (i in 1 until 16) {
                val newBox = box.method_989(0.5, i.toDouble(), 0.5)
                if (!world.method_39454(entity, newBox) && isSafeFloor(world, pos.method_10069(0, i - 1, 0), entity)) {
                    return pos.method_10069(0, i, 0)
                }
            }
        } else {
            for (i in 1 until 16) {
                val newBox = box.method_989(0.5, -i.toDouble(), 0.5)
                if (world.method_39454(entity, newBox) && isSafeFloor(world, pos.method_10069(0, -i, 0), entity)) {
                    return pos.method_10069(0, -i + 1, 0)
                }
            }
        }
        return null
    }

    /**
     * A floor must be a non-air block that passes either of two checks on its state, the second of
     * them against its upward face.
     */
    private fun isSafeFloor(
        world: class_1937,
        pos: class_2338,
        entity: class_1297,
    ): Boolean {
        val floor = world.method_8320(pos)
        return !floor.method_26215() &&
            (
                floor.method_26168(world, pos, entity) ||
                    floor.method_26169(world, pos, entity, class_2350.field_11036)
            )
    }

    /**
     * Any failure while building the entity is logged and becomes null, so callers skip the spawn.
     */
    private fun createPokemonEntity(
        world: class_3218,
        pokemon: Pokemon,
    ): PokemonEntity? =
        try {
            PokemonEntity(world, pokemon, CobblemonEntities.POKEMON)
                .also { it.method_18382() }
        } catch (e: Throwable) {
            Cobblemon.LOGGER.warn("Could not create visible Poke Vacuum Pokemon entity", e)
            null
        }

    /**
     * Only PokemonEntity carries a tethering; for any other entity, reads give null and writes do
     * nothing.
     */
    private var class_1297.tethering: PokemonPastureBlockEntity.Tethering?
        get() = (this as? PokemonEntity)?.tethering
        set(value) {
            (this as? PokemonEntity)?.tethering = value
        }

    companion object {
        /**
         * Counts buffer entries, each holding up to one max stack.
         */
        private const val COLLECTION_BUFFER_SLOTS = 27
        private const val MAX_PATH_ATTEMPTS = 4
        private const val PICKUP_DISTANCE_SQR = 6.25
        private const val WORK_SPEED = 0.65
        private const val MAX_ITEM_ENTITIES_PER_SWEEP = 16

        /**
         * Ticker entry point that does nothing on the client. After the work step it sets the
         * block's ON property to whether a stored Pokemon is awake, writing the block state with
         * flags 3 only when the value changes.
         */
        fun tick(
            level: class_1937,
            pos: class_2338,
            state: class_2680,
            blockEntity: PokeVacuumBlockEntity,
        ) {
            val serverWorld = level as? class_3218 ?: return
            blockEntity.tickVacuum(serverWorld)
            val hasAwakePokemon =
                blockEntity.storedPokemon?.let {
                    PokemonWorkforceStatus.isAwake(serverWorld, it.pcId, it.pokemonId)
                }
                    ?: false
            if (state.method_11654(PokeGeneratorBlock.ON) != hasAwakePokemon) {
                serverWorld.method_8652(
                    pos,
                    state.method_11657(PokeGeneratorBlock.ON, hasAwakePokemon),
                    3,
                )
            }
        }

        /**
         * Uses the higher of the attack and special attack scores.
         */
        private fun vacuumPowerFor(pokemon: Pokemon): Int {
            val attack = calculatedPower(pokemon, Stats.ATTACK)
            val specialAttack = calculatedPower(pokemon, Stats.SPECIAL_ATTACK)
            return attack.coerceAtLeast(specialAttack)
        }

        /**
         * Scales the base stat by IV and EV bonuses and by a level multiplier, with EVs counted in
         * whole groups of 4. The multiplier is level/50 up to level 50 (levels below 1 count as 1)
         * and 1 + (level - 50)/50 above that, capped at level 100, so level 25 gives 0.5 and level
         * 100 gives 2. Example with both bonus percents at 1: base 100, IV 31 and EV 252 at level
         * 50 gives 100 * (1 + 0.31 + 0.63) * 1 = 194. Results round down and are at least 1.
         */
        private fun calculatedPower(
            pokemon: Pokemon,
            stat: Stat,
        ): Int {
            val base = pokemon.form.baseStats[stat] ?: 0
            val iv = pokemon.ivs.getOrDefault(stat)
            val ev = pokemon.evs.getOrDefault(stat)
            val ivBonus = iv * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
            val evBonus = (ev / 4) * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
            val level = pokemon.level
            val levelMultiplier = if (level <= 50) level.coerceAtLeast(1) / 50.0 else 1.0 + ((level.coerceAtMost(100) - 50) / 50.0)
            return (base * (1.0 + ivBonus + evBonus) * levelMultiplier).toInt().coerceAtLeast(1)
        }

        /**
         * Range runs from 6 to 18 blocks and reaches 18 at power 540.
         */
        private fun rangeFor(power: Int): Int = (6 + power / 45).coerceIn(6, 18)

        /**
         * Ticks between sweeps run from 24 down to 4, and stay at 4 from power 360.
         */
        private fun intervalFor(power: Int): Int = (24 - power / 18).coerceIn(4, 24)

        /**
         * Items per step run from 16 to 192, and reach 192 at power 704.
         */
        private fun itemLimitFor(power: Int): Int = (16 + power / 4).coerceIn(16, 192)
    }

    /**
     * Saved record of the placed Pokemon; the name and level hold the values taken at placement.
     */
    data class StoredPokemon(
        val ownerId: UUID,
        val pcId: UUID,
        val pokemonId: UUID,
        val linkId: UUID,
        val ownerName: String,
        val pokemonName: String,
        val level: Int,
        val vacuumPower: Int,
    ) {
        fun toNbt(): class_2487 =
            class_2487().apply {
                method_25927("OwnerId", ownerId)
                method_25927("PcId", pcId)
                method_25927("PokemonId", pokemonId)
                method_25927("LinkId", linkId)
                method_10582("OwnerName", ownerName)
                method_10582("PokemonName", pokemonName)
                method_10569("Level", level)
                method_10569("VacuumPower", vacuumPower)
            }

        companion object {
            /**
             * A Level or VacuumPower that reads 0 or below, including a missing tag, defaults to
             * 1.
             */
            fun fromNbt(nbt: class_2487): StoredPokemon =
                StoredPokemon(
                    ownerId = nbt.method_25926("OwnerId"),
                    pcId = nbt.method_25926("PcId"),
                    pokemonId = nbt.method_25926("PokemonId"),
                    linkId = nbt.method_25926("LinkId"),
                    ownerName = nbt.method_10558("OwnerName"),
                    pokemonName = nbt.method_10558("PokemonName"),
                    level = nbt.method_10550("Level").takeIf { it > 0 } ?: 1,
                    vacuumPower = nbt.method_10550("VacuumPower").takeIf { it > 0 } ?: 1,
                )
        }
    }
}
