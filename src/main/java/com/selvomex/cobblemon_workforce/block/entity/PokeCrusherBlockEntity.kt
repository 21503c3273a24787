/*
 * Runs a block that links one Steel-type Pokemon and, once upgraded, one Normal-type Pokemon, and
 * crushes one item at a time from a fixed item map into two result items. The static tick calls
 * tickCrusher on the server, which keeps the linked Pokemon spawned as tethered entities, sends
 * the awake Steel Pokemon toward the nearest crushable dropped item and crushes it once per
 * level-based interval. When the Normal Pokemon is awake, output goes into neighbouring
 * inventories, with overflow held in a 27-entry buffer, and items are also crushed from those
 * inventories when none lie nearby. The stored records, buffer and unlock flag persist through
 * NBT.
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
import com.selvomex.cobblemon_workforce.registry.ModRegistry

import java.util.UUID
import kotlin.math.max

import net.minecraft.class_1263
import net.minecraft.class_1278
import net.minecraft.class_1297
import net.minecraft.class_1542
import net.minecraft.class_1799
import net.minecraft.class_1802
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

class PokeCrusherBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(CobblemonWorkforceBlocks.POKE_CRUSHER_BLOCK_ENTITY, pos, state), WorkforcePastureHost {
    /**
     * Name and refusal text that the shared pasture host code shows to players.
     */
    override val pastureDisplayName = "Poke Crusher"
    override val wrongTypeMessage = "Only Steel-type and Normal-type Pokemon can help this crusher."

    override fun onPasturedMessage(pokemon: Pokemon): String = "${pokemon.getDisplayName().string} is now crushing nearby ores."

    /**
     * Snapshot of one linked Pokemon: where to find it (owner, PC and Pokemon ids), the link id
     * stamped on it as its tethering id, and the level and power captured when it was added.
     */
    data class StoredPokemon(
        val ownerId: UUID,
        val pcId: UUID,
        val pokemonId: UUID,
        val linkId: UUID,
        val ownerName: String,
        val pokemonName: String,
        val role: SlotRole,
        val level: Int,
        val power: Int,
    ) {
        /**
         * Writes every field under the same keys that fromNbt reads back.
         */
        fun toNbt(): class_2487 =
            class_2487().also { nbt ->
                nbt.method_25927("OwnerId", ownerId)
                nbt.method_25927("PcId", pcId)
                nbt.method_25927("PokemonId", pokemonId)
                nbt.method_25927("LinkId", linkId)
                nbt.method_10582("OwnerName", ownerName)
                nbt.method_10582("PokemonName", pokemonName)
                nbt.method_10582("Role", role.name)
                nbt.method_10569("Level", level)
                nbt.method_10569("Power", power)
            }

        companion object {
            fun fromNbt(nbt: class_2487): StoredPokemon {
                // An unknown or missing role name falls back to STEEL rather than failing the
                // whole load.
                val role = runCatching { SlotRole.valueOf(nbt.method_10558("Role")) }.getOrDefault(SlotRole.STEEL)
                return StoredPokemon(
                    nbt.method_25926("OwnerId"),
                    nbt.method_25926("PcId"),
                    nbt.method_25926("PokemonId"),
                    nbt.method_25926("LinkId"),
                    nbt.method_10558("OwnerName"),
                    nbt.method_10558("PokemonName"),
                    role,
                    nbt.method_10550("Level").takeIf { it > 0 } ?: 1,
                    nbt.method_10550("Power").takeIf { it > 0 } ?: 1,
                )
            }
        }
    }

    /**
     * STEEL is the crushing worker; NORMAL enables output transfer, buffer flushing and crushing
     * from inventories.
     */
    enum class SlotRole { STEEL, NORMAL }

    /**
     * At most one record per role, because slotRoleFor only hands out a role that is still free.
     */
    private val storedPokemon = mutableListOf<StoredPokemon>()
    /**
     * Output that found no room in any neighbouring inventory; holds at most OUTPUT_BUFFER_SLOTS
     * stacks and is drained by flushOutputBuffer.
     */
    private val outputBuffer = mutableListOf<class_1799>()
    var normalSlotUnlocked = false
        private set
    /**
     * Count of consecutive work cycles spent waiting for a Pokemon to walk to an item, keyed by
     * Pokemon id; it is kept only in memory and not saved.
     */
    private val pathAttempts = mutableMapOf<UUID, Int>()

    /**
     * True if the player owns any stored Pokemon, so with two owners both count as owners and an
     * empty crusher has no owner.
     */
    override fun isOwner(player: class_3222): Boolean = storedPokemon.any { it.ownerId == player.method_5667() }

    /**
     * One slot before the upgrade, two after.
     */
    override fun slotLimit(): Int = 1 + if (normalSlotUnlocked) 1 else 0

    /**
     * True while the Steel slot is free, or while the Normal slot is unlocked and free; the
     * Pokemon-specific overload below also checks that the types fit the free slot.
     */
    override fun canAddPokemon(): Boolean = storedPokemon.none { it.role == SlotRole.STEEL } ||
        normalSlotUnlocked && storedPokemon.none { it.role == SlotRole.NORMAL }

    /**
     * Type filter only; a Steel Pokemon can still be refused by slotRoleFor when the Steel slot is
     * already taken.
     */
    override fun accepts(pokemon: Pokemon): Boolean =
        pokemon.types.any { it == ElementalTypes.STEEL || it == ElementalTypes.NORMAL }

    override fun canAddPokemon(pokemon: Pokemon): Boolean = slotRoleFor(pokemon) != null

    /**
     * The upgrade can be applied only once.
     */
    fun canUpgradeNormalSlot(): Boolean = !normalSlotUnlocked

    /**
     * Returns false when already unlocked so the caller can tell whether the upgrade was used up.
     */
    fun upgradeNormalSlot(): Boolean {
        if (!canUpgradeNormalSlot()) return false
        normalSlotUnlocked = true
        method_5431()
        return true
    }

    /**
     * Only the unlock flag is carried here, separately from the full NBT written by method_11007.
     */
    fun saveUpgradeData(): class_2487 = class_2487().also { it.method_10556("NormalSlotUnlocked", normalSlotUnlocked) }

    /**
     * Overwrites the flag in both directions, so loading a compound without the key locks the slot
     * again.
     */
    fun loadUpgradeData(nbt: class_2487) {
        normalSlotUnlocked = nbt.method_10577("NormalSlotUnlocked")
        method_5431()
    }

    /**
     * Steel is tried first, so a Steel/Normal dual type takes the Steel slot when free, and falls
     * to the Normal slot only when Steel is taken and Normal is unlocked and free; null means no
     * fitting slot.
     */
    private fun slotRoleFor(pokemon: Pokemon): SlotRole? = when {
        pokemon.types.any { it == ElementalTypes.STEEL } && storedPokemon.none { it.role == SlotRole.STEEL } -> SlotRole.STEEL
        normalSlotUnlocked && pokemon.types.any { it == ElementalTypes.NORMAL } && storedPokemon.none { it.role == SlotRole.NORMAL } -> SlotRole.NORMAL
        else -> null
    }

    override fun addPokemon(
        player: class_3222,
        pokemon: Pokemon,
        pcId: UUID,
    ): Boolean {
        // The role is fixed here and does not change later, even if the other slot empties.
        val role = slotRoleFor(pokemon) ?: return false
        // Rejects a Pokemon that is already linked here.
        if (storedPokemon.any { it.pokemonId == pokemon.uuid } || !accepts(pokemon)) return false

        // A fresh link id per add; entity lookups, tethering checks and release all compare
        // against it, so an entity left from an earlier link is not treated as this one.
        val linkId = UUID.randomUUID()
        pokemon.tetheringId = linkId
        storedPokemon.add(
            StoredPokemon(
                player.method_5667(),
                pcId,
                pokemon.uuid,
                linkId,
                player.method_7334().name,
                pokemon.getDisplayName().string,
                role,
                pokemon.level,
                crusherPowerFor(pokemon),
            ),
        )
        method_5431()
        // Spawns the visible entity straight away instead of waiting for the next tick.
        ensureVisiblePokemon()
        return true
    }

    override fun removePokemon(pokemonId: UUID): Boolean {
        val stored = storedPokemon.firstOrNull { it.pokemonId == pokemonId } ?: return false
        // Released before the record is removed, since release needs the record's PC id and link
        // id.
        releaseLinkedPokemon(stored)
        storedPokemon.remove(stored)
        method_5431()
        ensureVisiblePokemon()
        return true
    }

    override fun ownsPokemon(
        player: class_3222,
        pokemonId: UUID,
    ): Boolean = storedPokemon.any { it.ownerId == player.method_5667() && it.pokemonId == pokemonId }

    override fun storedPokemonIdsFor(player: class_3222): List<UUID> =
        storedPokemon.filter { it.ownerId == player.method_5667() }.map { it.pokemonId }

    /**
     * Iterates over a copy; the private overload does not change the list itself, and the records
     * stay stored.
     */
    fun releaseLinkedPokemon() {
        storedPokemon.toList().forEach(::releaseLinkedPokemon)
    }

    private fun releaseLinkedPokemon(stored: StoredPokemon) {
        // Cleared first, so the attempt count is reset even when the Pokemon can no longer be
        // found.
        pathAttempts.remove(stored.pokemonId)
        val level = field_11863 ?: return
        val server = level.method_8503() ?: return
        val registryAccess = server.method_30611() ?: return
        val pokemon = Cobblemon.storage.getPC(stored.pcId, registryAccess).get(stored.pokemonId) ?: return
        // The entity is discarded only if its tethering still carries this link, leaving the
        // Pokemon alone if something else has tethered it since.
        pokemon.entity?.takeIf { it.tethering?.tetheringId == stored.linkId }?.method_31472()
        // The tethering id is cleared only if it is still this crusher's link, for the same
        // reason.
        if (pokemon.tetheringId == stored.linkId) {
            pokemon.tetheringId = null
        }
    }

    override fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        // Uses the server's registry access and falls back to the viewer's when the world or
        // server is missing.
        val registryAccess = field_11863?.method_8503()?.method_30611() ?: viewer.method_56673()
        return storedPokemon.mapNotNull { stored ->
            val pokemon = Cobblemon.storage.getPC(stored.pcId, registryAccess).get(stored.pokemonId) ?: return@mapNotNull null
            // The boolean passed below is true only when a spawned entity carries this crusher's
            // link.
            val entity = pokemon.entity?.takeIf { it.tethering?.tetheringId == stored.linkId }
            OpenPasturePacket.PasturePokemonDataDTO(
                pokemon.uuid,
                stored.ownerId,
                pokemon.getDisplayName(),
                null,
                pokemon.species.resourceIdentifier,
                pokemon.aspects,
                pokemon.heldItem(),
                pokemon.level,
                entity != null,
                emptySet(),
            )
        }
    }

    /**
     * Drops copies of the non-empty buffered stacks and then clears the buffer, so nothing is
     * dropped twice.
     */
    fun dropStoredItems(
        world: class_3218,
        pos: class_2338,
    ) {
        outputBuffer.filterNot { it.method_7960() }.forEach { stack ->
            class_2248.method_9577(world, pos, stack.method_7972())
        }
        outputBuffer.clear()
        method_5431()
    }

    /**
     * Reads the state written by method_11007; both lists are cleared first so a reload does not
     * append to old entries.
     */
    override fun method_11014(
        nbt: class_2487,
        wrapperLookup: class_7225.class_7874,
    ) {
        super.method_11014(nbt, wrapperLookup)
        normalSlotUnlocked = nbt.method_10577("NormalSlotUnlocked")
        storedPokemon.clear()
        val pokemonList = nbt.method_10554("Pokemon", 10)
        for (index in 0 until pokemonList.size) {
            storedPokemon += StoredPokemon.fromNbt(pokemonList.method_10602(index))
        }
        // A stored Normal record always forces the unlock flag on, even if the flag was saved as
        // false.
        if (storedPokemon.any { it.role == SlotRole.NORMAL }) normalSlotUnlocked = true
        outputBuffer.clear()
        val bufferList = nbt.method_10554("OutputBuffer", 10)
        for (index in 0 until bufferList.size) {
            val stack = class_1799.method_57359(wrapperLookup, bufferList.method_10602(index))
            // Empty stacks are skipped so the buffer never holds empty entries.
            if (!stack.method_7960()) outputBuffer.add(stack)
        }
    }

    /**
     * Saves the unlock flag, every stored record in list order, and the non-empty buffer stacks.
     */
    override fun method_11007(
        nbt: class_2487,
        wrapperLookup: class_7225.class_7874,
    ) {
        super.method_11007(nbt, wrapperLookup)
        nbt.method_10556("NormalSlotUnlocked", normalSlotUnlocked)
        val pokemonList = class_2499()
        storedPokemon.forEach { pokemonList.add(it.toNbt()) }
        nbt.method_10566("Pokemon", pokemonList)
        val bufferList = class_2499()
        outputBuffer.filterNot { it.method_7960() }.forEach { stack ->
            bufferList.add(stack.method_57375(wrapperLookup))
        }
        nbt.method_10566("OutputBuffer", bufferList)
    }

    /**
     * Nothing is crushed unless a Steel Pokemon is awake; the Normal Pokemon, if awake, flushes
     * the buffer on every tick, while crushing happens only on ticks where world time is a
     * multiple of the Steel Pokemon's interval.
     */
    private fun tickCrusher(world: class_3218) {
        ensureVisiblePokemon()
        val steel = storedPokemon.firstOrNull { it.role == SlotRole.STEEL && PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId) } ?: return
        val normal = storedPokemon.firstOrNull { it.role == SlotRole.NORMAL && PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId) }
        // Flushing does not depend on the interval, so up to itemLimitFor(power) buffered items
        // move on every tick.
        normal?.let { flushOutputBuffer(world, itemLimitFor(it.power)) }
        // Example: a level-25 Steel Pokemon works on ticks whose time is a multiple of 86, a
        // level-100 one on multiples of 30.
        if (world.method_8510() % intervalFor(steel.level) != 0L) return

        val target = nearestCrushableItem(world, rangeFor(steel.power).toDouble())
        if (target != null) {
            val entity = visiblePokemonEntity(world, steel)
            // A missing entity or one more than 2.5 blocks from the item counts as one path
            // attempt.
            if (entity == null || !isNearItem(entity, target)) {
                val attempts = (pathAttempts[steel.pokemonId] ?: 0) + 1
                pathAttempts[steel.pokemonId] = attempts
                // Waits only while a path started and fewer than MAX_PATH_ATTEMPTS attempts were
                // made: attempts 1 to 3 return, while the 4th attempt, or any failed path start,
                // crushes the item where it lies.
                if (movePokemonToItem(world, steel, entity, target) && attempts < MAX_PATH_ATTEMPTS) return
            }
            pathAttempts.remove(steel.pokemonId)
            // Output goes to neighbouring inventories only when a Normal Pokemon is awake;
            // otherwise it drops at the item's position.
            crushItemEntity(world, target, normal != null)
            return
        }

        pathAttempts.remove(steel.pokemonId)
        // Crushing from inventories happens only when no crushable item is in range and the Normal
        // Pokemon is awake.
        normal?.let { crushFromAdjacentInventory(world) }
    }

    /**
     * Searches a box around the block grown by the range on every side, and keeps living items
     * whose stack has a crush result.
     */
    private fun nearestCrushableItem(
        world: class_3218,
        range: Double,
    ): class_1542? =
        world
            .method_8390(class_1542::class.java, class_238(method_11016()).method_1014(range)) {
                it.method_5805() && !it.method_6983().method_7960() && crushResult(it.method_6983()) != null
            }.minByOrNull {
                // Picks the item with the smallest squared distance to the block centre.
                it.method_5649(
                    method_11016().method_10263() + 0.5,
                    method_11016().method_10264() + 0.5,
                    method_11016().method_10260() + 0.5,
                )
            }

    private fun crushItemEntity(
        world: class_3218,
        itemEntity: class_1542,
        canTransfer: Boolean,
    ): Boolean {
        val result = crushResult(itemEntity.method_6983()) ?: return false
        val input = itemEntity.method_6983()
        // Exactly one item of the stack is used per crush; an emptied entity is discarded,
        // otherwise its stack is set back.
        input.method_7934(1)
        if (input.method_7960()) {
            itemEntity.method_31472()
        } else {
            itemEntity.method_6979(input)
        }
        routeOutput(world, itemEntity.method_24515(), result, canTransfer)
        return true
    }

    /**
     * Takes one item from the first slot with a crush result, checking neighbouring inventories in
     * the order of adjacentInventoryPositions, and stops after that one crush.
     */
    private fun crushFromAdjacentInventory(world: class_3218): Boolean {
        adjacentInventoryPositions().forEach { (inventoryPos, face) ->
            val inventory = world.method_8321(inventoryPos) as? class_1263 ?: return@forEach
            val slots =
                if (inventory is class_1278) {
                    inventory.method_5494(face).toList()
                } else {
                    (0 until inventory.method_5439()).toList()
                }
            slots.forEach { slot ->
                val stack = inventory.method_5438(slot)
                val result = crushResult(stack) ?: return@forEach
                stack.method_7934(1)
                inventory.method_5431()
                routeOutput(world, method_11016(), result, true)
                // Returns from the whole method, not just the inner loop, so at most one item is
                // crushed per call.
                return true
            }
        }
        return false
    }

    /**
     * Each input item yields two of its mapped result; items not in the map yield null and are
     * ignored by every caller.
     */
    private fun crushResult(input: class_1799): class_1799? {
        if (input.method_7960()) return null
        val result = crushingResults[input.method_7909()] ?: return null
        return class_1799(result, 2)
    }

    private fun routeOutput(
        world: class_3218,
        sourcePos: class_2338,
        stack: class_1799,
        canTransfer: Boolean,
    ) {
        // Without transfer, the whole result drops in the world at sourcePos.
        if (!canTransfer) {
            class_2248.method_9577(world, sourcePos, stack)
            return
        }
        val remainder = insertIntoAdjacentInventories(world, stack)
        if (!remainder.method_7960()) {
            // Output that fits in no neighbour goes to the buffer; whatever the buffer can't take
            // is returned by addToOutputBuffer and dropped in the world.
            class_2248.method_9577(world, sourcePos, addToOutputBuffer(remainder))
        }
    }

    /**
     * Moves at most itemLimit items in total across all buffer entries. Example: with limit 14, a
     * 10-item entry that fits fully is moved and removed, then only 4 items of the next entry are
     * tried.
     */
    private fun flushOutputBuffer(
        world: class_3218,
        itemLimit: Int,
    ) {
        var remainingLimit = itemLimit
        val iterator = outputBuffer.listIterator()
        while (iterator.hasNext() && remainingLimit > 0) {
            val buffered = iterator.next()
            // A copy capped at the remaining limit is inserted, and only the amount that actually
            // went in is taken from the buffered stack.
            val moving = buffered.method_7972()
            moving.method_7939(moving.method_7947().coerceAtMost(remainingLimit))
            val beforeCount = moving.method_7947()
            val remainder = insertIntoAdjacentInventories(world, moving)
            val moved = beforeCount - remainder.method_7947()
            if (moved > 0) {
                buffered.method_7934(moved)
                remainingLimit -= moved
                method_5431()
            }
            // An entry is removed only once emptied; a partly moved entry stays for a later tick.
            if (buffered.method_7960()) iterator.remove()
        }
    }

    /**
     * First tops up matching buffered stacks to their max stack size, then adds new entries while
     * fewer than 27 exist, and returns what did not fit. Example: 2 items against a matching
     * 63-of-64 stack put 1 there and 1 in a new entry.
     */
    private fun addToOutputBuffer(stack: class_1799): class_1799 {
        val remainder = stack.method_7972()
        outputBuffer.forEach { existing ->
            if (!remainder.method_7960() && class_1799.method_31577(existing, remainder)) {
                val moved = minOf(remainder.method_7947(), existing.method_7914() - existing.method_7947())
                if (moved > 0) {
                    existing.method_7933(moved)
                    remainder.method_7934(moved)
                }
            }
        }
        while (!remainder.method_7960() && outputBuffer.size < OUTPUT_BUFFER_SLOTS) {
            val buffered = remainder.method_7972()
            buffered.method_7939(buffered.method_7947().coerceAtMost(remainder.method_7914()))
            outputBuffer += buffered
            remainder.method_7934(buffered.method_7947())
        }
        // Marked changed only when the buffer accepted something.
        if (remainder.method_7947() != stack.method_7947()) method_5431()
        return remainder
    }

    private fun insertIntoAdjacentInventories(
        world: class_3218,
        stack: class_1799,
    ): class_1799 {
        // Works on a copy, so the caller's stack is left untouched and only the returned remainder
        // shows what was not placed.
        var remainder = stack.method_7972()
        adjacentInventoryPositions().forEach { (inventoryPos, face) ->
            if (remainder.method_7960()) return@forEach
            val inventory = world.method_8321(inventoryPos) as? class_1263 ?: return@forEach
            remainder = insertIntoInventory(inventory, remainder, face)
        }
        return remainder
    }

    // Neighbours of both the crusher block and the block above it, each paired with the face pointing back at the crusher.
    private fun adjacentInventoryPositions(): List<Pair<class_2338, class_2350>> {
        // A linked set keeps the crusher's own neighbours ahead of those of the block above,
        // giving 10 positions: 5 around each block once the two crusher blocks are excluded.
        val positions = linkedSetOf<Pair<class_2338, class_2350>>()
        listOf(method_11016(), method_11016().method_10084()).forEach { basePos ->
            class_2350.entries.forEach { direction ->
                val inventoryPos = basePos.method_10093(direction)
                if (inventoryPos != method_11016() && inventoryPos != method_11016().method_10084()) {
                    positions += inventoryPos to direction.method_10153()
                }
            }
        }
        return positions.toList()
    }

    /**
     * Fills slots in order, skipping any slot that refuses the stack or, for sided inventories,
     * refuses insertion from this face; returns the leftover copy.
     */
    private fun insertIntoInventory(
        inventory: class_1263,
        stack: class_1799,
        face: class_2350,
    ): class_1799 {
        val remainder = stack.method_7972()
        val slots = if (inventory is class_1278) inventory.method_5494(face).toList() else (0 until inventory.method_5439()).toList()
        slots.forEach { slot ->
            if (remainder.method_7960()) return@forEach
            if (!inventory.method_5437(slot, remainder)) return@forEach
            if (inventory is class_1278 && !inventory.method_5492(slot, remainder, face)) return@forEach
            val current = inventory.method_5438(slot)
            when {
                current.method_7960() -> {
                    // An empty slot takes at most the smallest of the stack count, the item's max
                    // stack size and the inventory's own per-slot limit.
                    val moved = minOf(remainder.method_7947(), remainder.method_7914(), inventory.method_5444())
                    val inserted = remainder.method_7972()
                    inserted.method_7939(moved)
                    inventory.method_5447(slot, inserted)
                    remainder.method_7934(moved)
                    inventory.method_5431()
                }

                class_1799.method_31577(current, remainder) -> {
                    // A matching stack is topped up to the lower of the item's and the inventory's
                    // limit; a full or non-matching slot is skipped.
                    val maxCount = minOf(current.method_7914(), inventory.method_5444())
                    val moved = minOf(remainder.method_7947(), maxCount - current.method_7947())
                    if (moved > 0) {
                        current.method_7933(moved)
                        remainder.method_7934(moved)
                        inventory.method_5431()
                    }
                }
            }
        }
        return remainder
    }

    /**
     * Runs only on a server world; it is called from every tick, on add and on remove, so it also
     * repairs lost, duplicated or wrongly tethered entities.
     */
    private fun ensureVisiblePokemon() {
        val serverWorld = field_11863 as? class_3218 ?: return
        val steel = storedPokemon.firstOrNull { it.role == SlotRole.STEEL }
        val normal = storedPokemon.firstOrNull { it.role == SlotRole.NORMAL }
        listOfNotNull(steel, normal).forEach { ensureVisiblePokemon(serverWorld, it) }
    }

    /**
     * Finds the live entity with this link, or else reuses a leftover one tethered to this
     * Pokemon, and then either discards it, re-tethers it or spawns a new one depending on the
     * showPokemonOutside setting.
     */
    private fun ensureVisiblePokemon(
        serverWorld: class_3218,
        stored: StoredPokemon,
    ) {
        val pokemon = Cobblemon.storage.getPC(stored.pcId, serverWorld.method_30349()).get(stored.pokemonId) ?: return
        var entity = pokemon.entity?.takeIf { it.method_5805() && it.tethering?.tetheringId == stored.linkId }
        if (entity == null) {
            // Reuse a leftover entity for this Pokemon and discard any duplicates.
            val matchingEntities =
                serverWorld.method_8390(
                    PokemonEntity::class.java,
                    class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0),
                ) { it.tethering?.pokemonId == stored.pokemonId }
            if (matchingEntities.isNotEmpty()) {
                entity = matchingEntities.first()
                matchingEntities.drop(1).forEach { it.method_31472() }
            }
        }

        // With visible Pokemon turned off, any entity is discarded and the link is cleared if it
        // is still this crusher's.
        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            entity?.method_31472()
            if (pokemon.tetheringId == stored.linkId) pokemon.tetheringId = null
            return
        }

        entity?.also {
            keepTethered(it, stored)
            return
        }

        // The link is set on the Pokemon before the entity is built, so later lookups that compare
        // tethering ids can match it.
        pokemon.tetheringId = stored.linkId
        val pokemonEntity = createPokemonEntity(serverWorld, pokemon) ?: return
        val spawnPos = findVisibleSpawnPos(serverWorld, pokemonEntity) ?: return
        // Places the entity at the found block's centre shifted down half a block.
        pokemonEntity.method_33574(spawnPos.method_46558().method_1023(0.0, 0.5, 0.0))
        if (serverWorld.method_8649(pokemonEntity)) {
            // The tethering is attached only after the entity is added, because it needs the
            // entity's id.
            pokemonEntity.tethering = createVisibleTethering(stored, pokemonEntity.method_5628())
            keepTethered(pokemonEntity, stored)
        }
    }

    /**
     * Returns the entity only if it is alive and carries this crusher's link.
     */
    private fun visiblePokemonEntity(
        world: class_3218,
        stored: StoredPokemon,
    ): PokemonEntity? {
        val pokemon = Cobblemon.storage.getPC(stored.pcId, world.method_30349()).get(stored.pokemonId) ?: return null
        return pokemon.entity?.takeIf { it.method_5805() && it.tethering?.tetheringId == stored.linkId }
    }

    private fun movePokemonToItem(
        world: class_3218,
        stored: StoredPokemon,
        entity: PokemonEntity?,
        target: class_1542,
    ): Boolean {
        // With no entity, tries to spawn one and recurses once with it; the recursion gets a
        // non-null entity, so it cannot loop.
        val activeEntity = entity ?: run {
            ensureVisiblePokemon(world, stored)
            return visiblePokemonEntity(world, stored)?.let { movePokemonToItem(world, stored, it, target) } ?: false
        }
        keepTethered(activeEntity, stored)
        // Returns whether navigation accepted a path to the item's position, which tickCrusher
        // uses to decide whether to wait.
        return activeEntity.method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), WORK_SPEED)
    }

    private fun isNearItem(
        entity: PokemonEntity,
        item: class_1542,
    ): Boolean = entity.method_5649(item.method_23317(), item.method_23318(), item.method_23321()) <= WORK_DISTANCE_SQR

    /**
     * Replaces the tethering when it is missing, tied to another block position, or carries
     * another link id.
     */
    private fun keepTethered(
        entity: PokemonEntity,
        stored: StoredPokemon,
    ) {
        val tethering = entity.tethering
        if (tethering == null || tethering.pasturePos != method_11016() || tethering.tetheringId != stored.linkId) {
            entity.tethering = createVisibleTethering(stored, entity.method_5628())
        }
    }

    private fun createVisibleTethering(
        stored: StoredPokemon,
        entityId: Int,
    ): PokemonPastureBlockEntity.Tethering {
        // The tether reaches four blocks past the crushing range. Example: power 200 gives range 5
        // and radius 9, a box from offset (-9, -3, -9) to (10, 14, 10) around the block.
        val radius = rangeFor(stored.power) + 4
        return PokeCrusherVisibleTethering(
            entityId,
            this,
            radius,
            method_11016().method_10069(-radius, -3, -radius),
            method_11016().method_10069(radius + 1, radius + 5, radius + 1),
            stored.ownerId,
            stored.ownerName,
            stored.linkId,
            stored.pokemonId,
            stored.pcId,
            method_11016(),
        )
    }

    /**
     * Tries four horizontal directions in turn, stepping outward up to pokemonWanderRange + 1
     * times; the first step happens before any check, so with width 1 the first candidate is 3
     * blocks out.
     */
    private fun findVisibleSpawnPos(
        world: class_3218,
        entity: PokemonEntity,
    ): class_2338? {
        val entityWidth = kotlin.math.ceil(entity.method_5829().method_17939()).toInt().coerceAtLeast(1)
        val directions =
            listOf(
                class_2350.field_11043,
                class_2350.field_11034,
                class_2350.field_11039,
                class_2350.field_11035,
            )
        directions.forEach { direction ->
            var candidatePos = method_11016().method_10079(direction, entityWidth + 1)
            var candidateBox =
                entity
                    .method_18377(class_4050.field_18076)
                    .method_30757(candidatePos.method_46558().method_1023(0.0, 0.5, 0.0))
            repeat(CobblemonWorkforceConfig.pokemonWanderRange + 1) {
                candidateBox =
                    candidateBox.method_989(
                        direction.method_10148().toDouble(),
                        0.0,
                        direction.method_10165().toDouble(),
                    )
                candidatePos = candidatePos.method_10093(direction)
                // A candidate with no standable height is skipped; the first that has one is
                // returned with its height offset applied.
                val surfaceY = makeSuitableY(world, candidatePos, entity, candidateBox) ?: return@repeat
                return candidatePos.method_10069(0, surfaceY, 0)
            }
        }
        return null
    }

    // Searches up to 15 blocks up (if the box is obstructed) or down (if it is free) for a standable floor.
    private fun makeSuitableY(
        world: class_1937,
        pos: class_2338,
        entity: class_1297,
        boundingBox: class_238,
    ): Int? {
        if (world.method_39454(entity, boundingBox)) {
            for (relativeY in 1 until 16) {
                val floorBox = boundingBox.method_989(0.5, relativeY.toDouble(), 0.5)
                if (!world.method_39454(entity, floorBox)) {
                    val floorPos = pos.method_10069(0, relativeY - 1, 0)
                    if (isSafeFloor(world, floorPos, entity)) return relativeY
                }
            }
        } else {
            for (relativeY in 1 until 16) {
                val floorBox = boundingBox.method_989(0.5, -relativeY.toDouble(), 0.5)
                if (world.method_39454(entity, floorBox)) {
                    val floorPos = pos.method_10069(0, -relativeY, 0)
                    if (isSafeFloor(world, floorPos, entity)) return -relativeY + 1
                }
            }
        }
        return null
    }

    private fun isSafeFloor(
        world: class_1937,
        floorPos: class_2338,
        entity: class_1297,
    ): Boolean {
        val state = world.method_8320(floorPos)
        // Air never counts as a floor; any other block counts if it passes one of the two state
        // checks.
        return !state.method_26215() && (
            state.method_26168(world, floorPos, entity) ||
                state.method_26169(world, floorPos, entity, class_2350.field_11036)
        )
    }

    /**
     * Any failure while building the entity is logged and turned into null, so spawning is skipped
     * for this tick and retried on the next.
     */
    private fun createPokemonEntity(
        world: class_3218,
        pokemon: Pokemon,
    ): PokemonEntity? =
        try {
            // The apply call runs once on the new entity before it is returned.
            PokemonEntity(world, pokemon, CobblemonEntities.POKEMON).apply { method_18382() }
        } catch (throwable: Throwable) {
            Cobblemon.LOGGER.warn("Could not create visible Poke Crusher Pokemon entity", throwable)
            null
        }

    companion object {
        /**
         * Built lazily because the mod's dust items come from registry suppliers that are resolved
         * on first use; three source items each lead to iron, copper and gold dust, and one maps
         * to another vanilla item.
         */
        private val crushingResults by lazy {
            mapOf(
                class_1802.field_33400 to ModRegistry.IRON_DUST.get(),
                class_1802.field_8599 to ModRegistry.IRON_DUST.get(),
                class_1802.field_29020 to ModRegistry.IRON_DUST.get(),
                class_1802.field_33401 to ModRegistry.COPPER_DUST.get(),
                class_1802.field_27018 to ModRegistry.COPPER_DUST.get(),
                class_1802.field_29211 to ModRegistry.COPPER_DUST.get(),
                class_1802.field_33402 to ModRegistry.GOLD_DUST.get(),
                class_1802.field_8775 to ModRegistry.GOLD_DUST.get(),
                class_1802.field_29019 to ModRegistry.GOLD_DUST.get(),
                class_1802.field_22019 to class_1802.field_22021,
            )
        }

        /**
         * Does nothing on the client; on the server, after the crusher logic, it sets the block's
         * ON property to whether any stored Pokemon is awake, including the Normal one.
         */
        fun tick(
            level: class_1937,
            pos: class_2338,
            state: class_2680,
            blockEntity: PokeCrusherBlockEntity,
        ) {
            val serverWorld = level as? class_3218 ?: return
            blockEntity.tickCrusher(serverWorld)
            val on =
                blockEntity.storedPokemon.any {
                    PokemonWorkforceStatus.isAwake(serverWorld, it.pcId, it.pokemonId)
                }
            // The block state is written only when the value changes, with flag 3.
            if (state.method_11654(PokeGeneratorBlock.ON) != on) {
                serverWorld.method_8652(pos, state.method_11657(PokeGeneratorBlock.ON, on), 3)
            }
        }

        /**
         * Power is the larger of the Attack-based and Defence-based values.
         */
        private fun crusherPowerFor(pokemon: Pokemon): Int = max(
            calculatedPower(pokemon, Stats.ATTACK),
            calculatedPower(pokemon, Stats.DEFENCE),
        )

        private fun calculatedPower(
            pokemon: Pokemon,
            stat: Stat,
        ): Int {
            // A stat missing from the base stats counts as 0, which still ends as power 1 through
            // the final max.
            val baseStat = pokemon.form.baseStats[stat] ?: 0
            val ivBonus = pokemon.ivs.getOrDefault(stat) * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
            // EVs count in whole groups of four through integer division, so 252 EVs give 63
            // groups.
            val evBonus = pokemon.evs.getOrDefault(stat) / 4 * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
            // Level 50 gives 1.0, level 25 gives 0.5 and level 100 gives 2.0; levels above 100 are
            // treated as 100.
            val levelMultiplier =
                if (pokemon.level <= 50) {
                    pokemon.level.coerceAtLeast(1).toDouble() / 50.0
                } else {
                    1.0 + (pokemon.level.coerceAtMost(100) - 50) / 50.0
                }
            // Example: base 100 with no IV or EV bonus at level 25 gives 100 * 1.0 * 0.5 = 50; the
            // result is never below 1.
            return max((baseStat * (1.0 + ivBonus + evBonus) * levelMultiplier).toInt(), 1)
        }

        /**
         * Example: power 200 gives 3 + 2 = 5 blocks; any power of 480 or more is capped at 8.
         */
        private fun rangeFor(power: Int): Int = (3 + power / 96).coerceIn(3, 8)

        /**
         * Ticks between crushes, from 120 at level 1 down to 50 at level 50, then 50 at level 51
         * through integer division, down to 30 at level 100.
         */
        private fun intervalFor(level: Int): Int {
            val clampedLevel = level.coerceIn(1, 100)
            return if (clampedLevel <= 50) {
                (120 - ((clampedLevel - 1) * 70) / 49)
            } else {
                (50 - ((clampedLevel - 50) * 20) / 50)
            }
        }

        /**
         * Items moved per tick from the buffer: power 100 allows 14, and power 600 or more is
         * capped at 64.
         */
        private fun itemLimitFor(power: Int): Int = (4 + power / 10).coerceIn(4, 64)

        /**
         * Squared distance, so the Pokemon must be within 2.5 blocks of the item.
         */
        private const val WORK_DISTANCE_SQR = 6.25
        private const val WORK_SPEED = 0.55
        private const val OUTPUT_BUFFER_SLOTS = 27
        private const val MAX_PATH_ATTEMPTS = 4
    }
}
