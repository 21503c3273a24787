/*
 * Runs a mining block that holds up to four Pokemon, one per role slot, each kept in its PC and
 * tracked here only by ids and a link id. On every server tick, tickMiner finds the first awake
 * ROCK entry and mines the nearest matching block in a level-based range, once every level-based
 * interval. Block drops and a random ore bonus either spawn in the world or, when an awake NORMAL
 * entry exists, go into neighbouring inventories through a 27-stack buffer. When an awake WATER
 * and an awake FIRE entry are both present, each mined block is placed back. Stored entries,
 * unlock flags and the buffer are written and read back through method_11007 and method_11014.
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
import kotlin.math.max
import kotlin.math.min
import net.minecraft.class_1263
import net.minecraft.class_1278
import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1937
import net.minecraft.class_2246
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
 * The Pokemon themselves stay in their PCs. Each stored entry keeps the ids needed to find its
 * Pokemon again, and any access to the Pokemon or its entity goes back through Cobblemon.storage.
 */
class PokeMinerBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(CobblemonWorkforceBlocks.POKE_MINER_BLOCK_ENTITY, pos, state), WorkforcePastureHost {
    override val pastureDisplayName = "Poke Miner"
    override val wrongTypeMessage = "Only Rock-type, Normal-type, Water-type, and Fire-type Pokemon can help this miner."

    override fun onPasturedMessage(pokemon: Pokemon): String = "${pokemon.getDisplayName().string} is now mining nearby stone."

    /**
     * There is one slot per role. ROCK is always open, and the other three open only with their
     * unlock flag. slotRoleFor picks a Pokemon's role from its types; the player does not choose
     * it.
     */
    enum class SlotRole {
        ROCK,
        NORMAL,
        WATER,
        FIRE,
    }

    /**
     * This snapshot is taken in addPokemon and never refreshed. Range, interval, ore chance, item
     * limit and tether box all use the level and power the Pokemon had when it was added.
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
         * The keys must match fromNbt. Role is stored by enum name, so renaming a SlotRole
         * constant changes what old saves load as.
         */
        fun toNbt(): class_2487 =
            class_2487().apply {
                method_25927("OwnerId", ownerId)
                method_25927("PcId", pcId)
                method_25927("PokemonId", pokemonId)
                method_25927("LinkId", linkId)
                method_10582("OwnerName", ownerName)
                method_10582("PokemonName", pokemonName)
                method_10582("Role", role.name)
                method_10569("Level", level)
                method_10569("Power", power)
            }

        companion object {
            /**
             * A missing or unknown role falls back to ROCK, and a level or power of zero or below
             * becomes 1. A damaged tag therefore still loads as a usable entry.
             */
            fun fromNbt(nbt: class_2487): StoredPokemon =
                StoredPokemon(
                    ownerId = nbt.method_25926("OwnerId"),
                    pcId = nbt.method_25926("PcId"),
                    pokemonId = nbt.method_25926("PokemonId"),
                    linkId = nbt.method_25926("LinkId"),
                    ownerName = nbt.method_10558("OwnerName"),
                    pokemonName = nbt.method_10558("PokemonName"),
                    role = runCatching { SlotRole.valueOf(nbt.method_10558("Role")) }.getOrDefault(SlotRole.ROCK),
                    level = nbt.method_10550("Level").takeIf { it > 0 } ?: 1,
                    power = nbt.method_10550("Power").takeIf { it > 0 } ?: 1,
                )
        }
    }

    /**
     * One row of ORE_TABLE. The row becomes eligible from minLevel, is picked in proportion to
     * weight, and yields a count from minCount upward.
     */
    private data class OreEntry(
        val item: class_1792,
        val minLevel: Int,
        val weight: Int,
        val minCount: Int,
        val maxCount: Int,
    ) {
        /**
         * The draw bound is maxCount - minCount + 1, so both ends can come up. From level 75 the
         * bound grows by one. Example: with min 2 and max 5 the count is 2..5 below level 75 and
         * 2..6 from 75. Rows whose min equals max never get the bonus.
         */
        fun count(world: class_3218, level: Int): Int {
            val levelBonus = if (level >= 75 && maxCount > minCount) 1 else 0
            return minCount + world.field_9229.method_43048((maxCount - minCount + 1 + levelBonus).coerceAtLeast(1))
        }
    }

    /**
     * The unlock flags only go from false to true through the upgrade methods. Only
     * loadUpgradeData and method_11014 can set them back to false.
     */
    var normalSlotUnlocked: Boolean = false
        private set
    var waterSlotUnlocked: Boolean = false
        private set
    var fireSlotUnlocked: Boolean = false
        private set
    /**
     * Holds at most one entry per role, as slotRoleFor ensures. List order decides which entry
     * each firstOrNull lookup returns.
     */
    private val storedPokemon = mutableListOf<StoredPokemon>()
    /**
     * Holds drops that the neighbouring inventories refused while collection was on. It is capped
     * at COLLECTION_BUFFER_SLOTS stacks and is saved with the block.
     */
    private val collectionBuffer = mutableListOf<class_1799>()

    // Failed pathing attempts per Pokemon before the block is mined remotely
    private val pathAttempts = mutableMapOf<UUID, Int>()

    fun hasPokemon(): Boolean = storedPokemon.isNotEmpty()

    /**
     * Returns true for anyone who owns at least one stored Pokemon, so a shared block can have
     * several owners.
     */
    override fun isOwner(player: class_3222): Boolean = storedPokemon.any { it.ownerId == player.method_5667() }

    /**
     * The ROCK slot always counts, and each unlock adds one, giving a range of 1 to 4.
     */
    override fun slotLimit(): Int =
        1 + (if (normalSlotUnlocked) 1 else 0) + (if (waterSlotUnlocked) 1 else 0) + (if (fireSlotUnlocked) 1 else 0)

    /**
     * Returns true while any usable slot is empty, without checking which types could fill it.
     */
    override fun canAddPokemon(): Boolean {
        return !storedPokemon.any { it.role == SlotRole.ROCK } ||
            (normalSlotUnlocked && !storedPokemon.any { it.role == SlotRole.NORMAL }) ||
            (waterSlotUnlocked && !storedPokemon.any { it.role == SlotRole.WATER }) ||
            (fireSlotUnlocked && !storedPokemon.any { it.role == SlotRole.FIRE })
    }

    /**
     * This is a type check only. A Pokemon that passes may still find no free slot; that is what
     * canAddPokemon(pokemon) decides.
     */
    override fun accepts(pokemon: Pokemon): Boolean {
        return pokemon.types.any {
            it == ElementalTypes.ROCK || it == ElementalTypes.NORMAL || it == ElementalTypes.WATER || it == ElementalTypes.FIRE
        }
    }

    /**
     * Combines the type check and the free-slot check through slotRoleFor.
     */
    override fun canAddPokemon(pokemon: Pokemon): Boolean = slotRoleFor(pokemon) != null

    fun canUpgradeNormalSlot(): Boolean = !normalSlotUnlocked

    /**
     * Returns false and changes nothing when the slot is already unlocked. The water and fire
     * upgrades below follow the same pattern.
     */
    fun upgradeNormalSlot(): Boolean {
        if (!canUpgradeNormalSlot()) return false
        normalSlotUnlocked = true
        method_5431()
        return true
    }

    fun upgradeWaterSlot(): Boolean {
        if (waterSlotUnlocked) return false
        waterSlotUnlocked = true
        method_5431()
        return true
    }

    fun upgradeFireSlot(): Boolean {
        if (fireSlotUnlocked) return false
        fireSlotUnlocked = true
        method_5431()
        return true
    }

    /**
     * Uses the same flag keys as method_11007, so the result also suits loadUpgradeData.
     */
    fun saveUpgradeData(): class_2487 =
        class_2487().apply {
            method_10556("NormalSlotUnlocked", normalSlotUnlocked)
            method_10556("WaterSlotUnlocked", waterSlotUnlocked)
            method_10556("FireSlotUnlocked", fireSlotUnlocked)
        }

    /**
     * Overwrites all three flags with what the compound holds. Unlike method_11014, it does not
     * look at the roles already stored.
     */
    fun loadUpgradeData(nbt: class_2487) {
        normalSlotUnlocked = nbt.method_10577("NormalSlotUnlocked")
        waterSlotUnlocked = nbt.method_10577("WaterSlotUnlocked")
        fireSlotUnlocked = nbt.method_10577("FireSlotUnlocked")
        method_5431()
    }

    /**
     * Roles are tried in the order ROCK, NORMAL, WATER, FIRE, so a Pokemon with several types
     * takes the first free matching slot. Example: a Rock/Water Pokemon goes to ROCK while ROCK is
     * empty. It goes to WATER only once ROCK is taken and WATER is unlocked.
     */
    private fun slotRoleFor(pokemon: Pokemon): SlotRole? {
        val hasRock = pokemon.types.any { it == ElementalTypes.ROCK }
        val hasNormal = pokemon.types.any { it == ElementalTypes.NORMAL }
        return when {
            hasRock && !storedPokemon.any { it.role == SlotRole.ROCK } -> SlotRole.ROCK
            normalSlotUnlocked && hasNormal && !storedPokemon.any { it.role == SlotRole.NORMAL } -> SlotRole.NORMAL
            waterSlotUnlocked && pokemon.types.any { it == ElementalTypes.WATER } && !storedPokemon.any { it.role == SlotRole.WATER } -> SlotRole.WATER
            fireSlotUnlocked && pokemon.types.any { it == ElementalTypes.FIRE } && !storedPokemon.any { it.role == SlotRole.FIRE } -> SlotRole.FIRE
            else -> null
        }
    }

    override fun addPokemon(
        player: class_3222,
        pokemon: Pokemon,
        pcId: UUID,
    ): Boolean {
        // The role is fixed here. The duplicate check stops one Pokemon from filling two slots.
        val role = slotRoleFor(pokemon) ?: return false
        if (storedPokemon.any { it.pokemonId == pokemon.uuid }) return false
        if (!accepts(pokemon)) return false

        // This fresh link id ties the entry to the Pokemon's tethering. Later lookups treat an
        // entity as belonging here only when its tethering carries this id.
        val linkId = UUID.randomUUID()
        pokemon.tetheringId = linkId
        // Level and power are captured now and kept as they are.
        storedPokemon.add(
            StoredPokemon(
                ownerId = player.method_5667(),
                pcId = pcId,
                pokemonId = pokemon.uuid,
                linkId = linkId,
                ownerName = player.method_7334().name,
                pokemonName = pokemon.getDisplayName().string,
                role = role,
                level = pokemon.level,
                power = minerPowerFor(pokemon),
            ),
        )
        method_5431()
        // Spawns or reattaches the entity at once instead of on the next tick.
        ensureVisiblePokemon()
        return true
    }

    /**
     * The entity and tethering are released only if they still carry this entry's link id. Then
     * the entry is dropped and the remaining helpers are checked again.
     */
    override fun removePokemon(pokemonId: UUID): Boolean {
        val entry = storedPokemon.firstOrNull { it.pokemonId == pokemonId } ?: return false
        releaseLinkedPokemon(entry)
        storedPokemon.remove(entry)
        method_5431()
        ensureVisiblePokemon()
        return true
    }

    override fun ownsPokemon(player: class_3222, pokemonId: UUID): Boolean = storedPokemon.any { it.ownerId == player.method_5667() && it.pokemonId == pokemonId }

    override fun storedPokemonIdsFor(player: class_3222): List<UUID> = storedPokemon.filter { it.ownerId == player.method_5667() }.map { it.pokemonId }

    /**
     * Iterates over a copy. The entries stay in storedPokemon; only their entities and tethering
     * links are released.
     */
    fun releaseLinkedPokemon() {
        storedPokemon.toList().forEach(::releaseLinkedPokemon)
    }

    /**
     * pathAttempts is cleared first, so that step always happens. Each later step returns quietly
     * if the world, server, registry or PC Pokemon is missing. The entity is discarded, and
     * tetheringId cleared, only when they carry this entry's link id, so a Pokemon linked
     * elsewhere is left alone.
     */
    private fun releaseLinkedPokemon(entry: StoredPokemon) {
        pathAttempts.remove(entry.pokemonId)
        val level = field_11863 ?: return
        val server = level.method_8503() ?: return
        val pc = Cobblemon.storage.getPC(entry.pcId, server.method_30611() ?: return)
        val pokemon = pc.get(entry.pokemonId) ?: return
        getPokemonEntity(pokemon)
            ?.takeIf { getTethering(it)?.tetheringId == entry.linkId }
            ?.method_31472()
        if (pokemon.tetheringId == entry.linkId) {
            pokemon.tetheringId = null
        }
    }

    /**
     * Falls back to the viewer's registry access when the block has no world or server. Entries
     * whose Pokemon is no longer in its PC are left out of the list.
     */
    override fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        val server = field_11863?.method_8503()
        val registryManager = server?.method_30611() ?: viewer.method_56673()
        return storedPokemon.mapNotNull { entry ->
            val pc = Cobblemon.storage.getPC(entry.pcId, registryManager)
            val pokemon = pc.get(entry.pokemonId) ?: return@mapNotNull null
            // The entity counts as attached only when its tethering carries this entry's link id,
            // and that decides the boolean passed below.
            val attachedEntity =
                getPokemonEntity(pokemon)
                    ?.takeIf { getTethering(it)?.tetheringId == entry.linkId }
            OpenPasturePacket.PasturePokemonDataDTO(
                pokemon.uuid,
                entry.ownerId,
                pokemon.getDisplayName(),
                null,
                pokemon.species.resourceIdentifier,
                pokemon.aspects,
                pokemon.heldItem(),
                pokemon.level,
                attachedEntity != null,
                emptySet(),
            )
        }
    }

    /**
     * Spawns copies of every non-empty buffered stack at pos, then empties the buffer.
     */
    fun dropStoredItems(world: class_3218, pos: class_2338) {
        collectionBuffer.filterNot { it.method_7960() }.forEach { class_2248.method_9577(world, pos, it.method_7972()) }
        collectionBuffer.clear()
        method_5431()
    }

    /**
     * Reads back the keys that method_11007 writes.
     */
    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        normalSlotUnlocked = nbt.method_10577("NormalSlotUnlocked")
        waterSlotUnlocked = nbt.method_10577("WaterSlotUnlocked")
        fireSlotUnlocked = nbt.method_10577("FireSlotUnlocked")
        // The list is replaced, not merged with what was there.
        storedPokemon.clear()
        // Tag type 10 selects the compound entries of the list.
        nbt.method_10554("Pokemon", 10).forEach { tag ->
            storedPokemon.add(StoredPokemon.fromNbt(tag as class_2487))
        }
        // A stored NORMAL, WATER or FIRE entry forces its slot open. Loaded data therefore never
        // holds a Pokemon in a slot the flags call locked.
        if (storedPokemon.any { it.role == SlotRole.NORMAL }) {
            normalSlotUnlocked = true
        }
        if (storedPokemon.any { it.role == SlotRole.WATER }) {
            waterSlotUnlocked = true
        }
        if (storedPokemon.any { it.role == SlotRole.FIRE }) {
            fireSlotUnlocked = true
        }
        // Empty stacks read from the tag are skipped.
        collectionBuffer.clear()
        nbt.method_10554("CollectionBuffer", 10).forEach { tag ->
            class_1799.method_57359(registryLookup, tag as class_2487).takeIf { !it.method_7960() }?.let {
                collectionBuffer.add(it)
            }
        }
    }

    /**
     * Writes the flags, the entries and the non-empty buffered stacks. pathAttempts is not
     * written.
     */
    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        nbt.method_10556("NormalSlotUnlocked", normalSlotUnlocked)
        nbt.method_10556("WaterSlotUnlocked", waterSlotUnlocked)
        nbt.method_10556("FireSlotUnlocked", fireSlotUnlocked)
        nbt.method_10566(
            "Pokemon",
            class_2499().apply {
                storedPokemon.forEach { add(it.toNbt()) }
            },
        )
        nbt.method_10566(
            "CollectionBuffer",
            class_2499().apply {
                collectionBuffer.filterNot { it.method_7960() }.forEach { add(it.method_57375(registryLookup)) }
            },
        )
    }

    /**
     * Entities are refreshed first on every call. Without an awake ROCK entry nothing else
     * happens. An awake NORMAL entry flushes the buffer every tick, while mining waits for the
     * interval check below.
     */
    private fun tickMiner(world: class_3218) {
        ensureVisiblePokemon()
        val rockPokemon =
            storedPokemon.firstOrNull {
                it.role == SlotRole.ROCK && PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId)
            } ?: return
        val normalPokemon =
            storedPokemon.firstOrNull {
                it.role == SlotRole.NORMAL && PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId)
            }
        if (normalPokemon != null) {
            flushCollectionBuffer(world, itemLimitFor(normalPokemon.power))
        }
        // Example: level 50 gives an interval of 40, so mining is tried only when method_8510 is a
        // multiple of 40.
        if (world.method_8510() % intervalFor(rockPokemon.level) != 0L) return

        val target = findNextMineableBlock(world, rangeFor(rockPokemon.level)) ?: return
        val pokemonEntity = visiblePokemonEntity(world, rockPokemon)
        // With no entity, or one farther than WORK_DISTANCE_SQR allows, an attempt is counted and
        // the step waits for the walk. Mining goes ahead at once if the path request fails, for
        // example when no entity can be shown. It also goes ahead on the fourth attempt, so a
        // target the Pokemon cannot reach is still mined after MAX_PATH_ATTEMPTS intervals.
        if (pokemonEntity == null || !isNearTarget(pokemonEntity, target)) {
            val attempts = (pathAttempts[rockPokemon.pokemonId] ?: 0) + 1
            pathAttempts[rockPokemon.pokemonId] = attempts
            if (movePokemonToTarget(world, rockPokemon, pokemonEntity, target) && attempts < MAX_PATH_ATTEMPTS) return
        }
        // Reset after mining, so the next target starts with a fresh count.
        pathAttempts.remove(rockPokemon.pokemonId)

        val drops = mutableListOf<class_1799>()
        // The state is read before the block is cleared. Both the drops and the later put-back use
        // it.
        val minedState = world.method_8320(target)
        drops += class_2248.method_9562(minedState, world, target, world.method_8321(target)).map { it.method_7972() }
        drops += rollOreBonus(world, rockPokemon)
        world.method_8652(target, class_2246.field_10124.method_9564(), 2)
        // With an awake Water and an awake Fire helper the mined block is put back at once.
        val regenerates = listOf(SlotRole.WATER, SlotRole.FIRE).all { role ->
            storedPokemon.any { it.role == role && PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId) }
        }
        if (regenerates) world.method_8652(target, minedState, 2)
        // Drops go to inventories only when an awake NORMAL entry was found this tick. Otherwise
        // they spawn at the mined position.
        drops.forEach { routeDrop(world, target, it, collectThis = normalPokemon != null) }
    }

    /**
     * Scans the whole cube of side 2 * range + 1 on every call, skipping this block and the
     * method_10084() position. Example: range 4 checks 9 * 9 * 9 = 729 positions. The winner is
     * the nearest by squared distance, then the one with the lower method_10264() value, then the
     * lower method_10263() value.
     */
    private fun findNextMineableBlock(world: class_3218, range: Int): class_2338? =
        class_2338.method_10097(method_11016().method_10069(-range, -range, -range), method_11016().method_10069(range, range, range))
            .map { it.method_10062() }
            .filter { candidate ->
                candidate != method_11016() &&
                    candidate != method_11016().method_10084() &&
                    canMine(world.method_8320(candidate))
            }
            .minWithOrNull(compareBy<class_2338> { it.method_10262(method_11016()) }.thenBy { it.method_10264() }.thenBy { it.method_10263() })

    /**
     * Only these three block types qualify. Every other state is ignored, so the miner works only
     * while one of them is in range.
     */
    private fun canMine(state: class_2680): Boolean =
        state.method_27852(class_2246.field_10340) ||
            state.method_27852(class_2246.field_10360) ||
            state.method_27852(class_2246.field_10445)

    /**
     * Rows are eligible once the level reaches their minLevel, and a bonus happens only when the
     * random draw does not exceed oreChanceFor. A weighted pick follows. At level 30 the pool is
     * the first three rows, with weights 45, 35 and 30 and a total of 110. A roll of 0..44 picks
     * the first row, 45..79 the second and 80..109 the third.
     */
    private fun rollOreBonus(world: class_3218, pokemon: StoredPokemon): List<class_1799> {
        val candidates = ORE_TABLE.filter { pokemon.level >= it.minLevel }
        if (candidates.isEmpty() || world.field_9229.method_43058() > oreChanceFor(pokemon.level, pokemon.power)) return emptyList()
        val total = candidates.sumOf { it.weight }
        val roll = world.field_9229.method_43048(total)
        var cursor = 0
        val entry =
            candidates.first {
                cursor += it.weight
                roll < cursor
            }
        return listOf(class_1799(entry.item, entry.count(world, pokemon.level)))
    }

    /**
     * With collection on, whatever the inventories refuse goes into the buffer. Only what the full
     * buffer also refuses is dropped at sourcePos.
     */
    private fun routeDrop(world: class_3218, sourcePos: class_2338, stack: class_1799, collectThis: Boolean) {
        if (stack.method_7960()) return
        if (collectThis) {
            insertIntoAdjacentInventories(world, stack).takeIf { !it.method_7960() }?.let { class_2248.method_9577(world, sourcePos, addToCollectionBuffer(it)) }
        } else {
            class_2248.method_9577(world, sourcePos, stack)
        }
    }

    /**
     * itemLimit counts single items across all stacks per call. Example: power 120 gives a limit
     * of 16, so one 64-item stack takes four ticks to clear when the inventories have room.
     */
    private fun flushCollectionBuffer(world: class_3218, itemLimit: Int) {
        if (collectionBuffer.isEmpty()) return
        var remaining = itemLimit
        val iterator = collectionBuffer.listIterator()
        while (iterator.hasNext() && remaining > 0) {
            val buffered = iterator.next()
            // Tries at most the remaining per-tick budget from each stack; a stack that moves
            // nothing stays and the loop goes on to the next one.
            val attempt = buffered.method_7972().apply { method_7939(min(method_7947(), remaining)) }
            val left = insertIntoAdjacentInventories(world, attempt)
            val moved = attempt.method_7947() - left.method_7947()
            if (moved > 0) {
                // Only the moved amount is taken off the buffered stack, so a partly refused stack
                // keeps its rest in place.
                buffered.method_7934(moved)
                remaining -= moved
                method_5431()
            }
            // Empty stacks are removed through the iterator, which keeps the list valid while
            // looping.
            if (buffered.method_7960()) iterator.remove()
        }
    }

    /**
     * Tops up matching buffered stacks to their max size before opening new slots. Returns what
     * did not fit and leaves the input stack untouched.
     */
    private fun addToCollectionBuffer(stack: class_1799): class_1799 {
        val remaining = stack.method_7972()
        collectionBuffer.forEach { existing ->
            if (!remaining.method_7960() && class_1799.method_31577(existing, remaining)) {
                val insert = min(remaining.method_7947(), existing.method_7914() - existing.method_7947())
                if (insert > 0) {
                    existing.method_7933(insert)
                    remaining.method_7934(insert)
                }
            }
        }
        // New stacks are split at max size until 27 slots are used; anything left is returned to
        // the caller, which drops it in the world.
        while (!remaining.method_7960() && collectionBuffer.size < COLLECTION_BUFFER_SLOTS) {
            val split = remaining.method_7972().apply { method_7939(min(remaining.method_7947(), remaining.method_7914())) }
            collectionBuffer += split
            remaining.method_7934(split.method_7947())
        }
        // Marks a change only when at least one item was taken in.
        if (remaining.method_7947() != stack.method_7947()) method_5431()
        return remaining
    }

    /**
     * Offers the stack to each neighbouring block entity that is a class_1263, in
     * adjacentInventoryPositions order, and stops once nothing is left. Returns the part that
     * could not be placed.
     */
    private fun insertIntoAdjacentInventories(world: class_3218, stack: class_1799): class_1799 {
        var remaining = stack.method_7972()
        adjacentInventoryPositions().forEach { (inventoryPos, face) ->
            if (remaining.method_7960()) return@forEach
            val inventory = world.method_8321(inventoryPos) as? class_1263 ?: return@forEach
            remaining = insertIntoInventory(inventory, remaining, face)
        }
        return remaining
    }

    /**
     * Collects the neighbours in every class_2350 direction of this block and of the
     * method_10084() position, leaving out those two positions themselves. Each neighbour is
     * paired with direction.method_10153(), which is passed on as the face for sided slot checks.
     * Converting to a set removes repeated pairs.
     */
    private fun adjacentInventoryPositions(): List<Pair<class_2338, class_2350>> =
        buildList {
            listOf(method_11016(), method_11016().method_10084()).forEach { basePos ->
                class_2350.entries.forEach { direction ->
                    val inventoryPos = basePos.method_10093(direction)
                    if (inventoryPos != method_11016() && inventoryPos != method_11016().method_10084()) {
                        add(inventoryPos to direction.method_10153())
                    }
                }
            }
        }.toSet().toList()

    /**
     * A class_1278 inventory restricts which slots are tried and whether insertion is allowed
     * through face; any other inventory tries every slot in order. Empty slots take up to the
     * smaller of the stack's max size and the inventory's limit, and matching stacks are topped up
     * to that same limit. Example: 40 items offered to a slot holding 50 with a limit of 64 move
     * 14 and leave 26.
     */
    private fun insertIntoInventory(inventory: class_1263, stack: class_1799, face: class_2350): class_1799 {
        val remaining = stack.method_7972()
        val slots =
            if (inventory is class_1278) {
                inventory.method_5494(face).toList()
            } else {
                List(inventory.method_5439()) { it }
            }
        slots.forEach { slot ->
            if (remaining.method_7960()) return@forEach
            if (!inventory.method_5437(slot, remaining)) return@forEach
            if (inventory is class_1278 && !inventory.method_5492(slot, remaining, face)) return@forEach
            val existing = inventory.method_5438(slot)
            when {
                existing.method_7960() -> {
                    val moved = min(remaining.method_7947(), min(remaining.method_7914(), inventory.method_5444()))
                    inventory.method_5447(slot, remaining.method_7972().apply { method_7939(moved) })
                    remaining.method_7934(moved)
                    inventory.method_5431()
                }
                class_1799.method_31577(existing, remaining) -> {
                    val maxCount = min(existing.method_7914(), inventory.method_5444())
                    val insert = min(remaining.method_7947(), maxCount - existing.method_7947())
                    if (insert > 0) {
                        existing.method_7933(insert)
                        remaining.method_7934(insert)
                        inventory.method_5431()
                    }
                }
            }
        }
        return remaining
    }

    /**
     * Runs only on a server world. It handles the first ROCK entry, the first NORMAL entry, and
     * every WATER and FIRE entry.
     */
    private fun ensureVisiblePokemon() {
        val world = field_11863 as? class_3218 ?: return
        storedPokemon
            .firstOrNull { it.role == SlotRole.ROCK }
            ?.let { ensureVisiblePokemon(world, it) }
        storedPokemon
            .firstOrNull { it.role == SlotRole.NORMAL }
            ?.let { ensureVisiblePokemon(world, it) }
        storedPokemon
            .filter { it.role == SlotRole.WATER || it.role == SlotRole.FIRE }
            .forEach { ensureVisiblePokemon(world, it) }
    }

    /**
     * With showPokemonOutside off, any found entity is discarded and the link is cleared.
     * Otherwise a found entity is tethered again. When none exists, a new one is created, placed
     * at a spot from findVisibleSpawnPos, and tethered only if the world accepts it.
     */
    private fun ensureVisiblePokemon(world: class_3218, entry: StoredPokemon) {
        val pc = Cobblemon.storage.getPC(entry.pcId, world.method_30349())
        val pokemon = pc.get(entry.pokemonId) ?: return
        // Reuse a tethered entity if one exists and remove any duplicates around the block
        val attached: class_1297? =
            getPokemonEntity(pokemon)
                ?.takeIf { it.method_5805() && getTethering(it)?.tetheringId == entry.linkId }
                ?: world.method_8390(
                    class_1297::class.java,
                    class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0),
                ) { getTethering(it)?.pokemonId == entry.pokemonId }.takeIf { it.isNotEmpty() }?.let { entities ->
                    entities.first().also {
                        entities.drop(1).forEach(class_1297::method_31472)
                    }
                }
        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            attached?.method_31472()
            if (pokemon.tetheringId == entry.linkId) {
                pokemon.tetheringId = null
            }
            return
        }
        if (attached != null) {
            keepTethered(attached, entry)
            return
        }

        // tetheringId is set before the entity is created.
        pokemon.tetheringId = entry.linkId
        val entity = createPokemonEntity(world, pokemon) ?: return
        val spawnPos = findVisibleSpawnPos(world, entity, entry.role) ?: return
        // Places the entity at spawnPos.method_46558() shifted down by 0.5.
        entity.method_33574(spawnPos.method_46558().method_1023(0.0, 0.5, 0.0))
        if (world.method_8649(entity)) {
            setTethering(entity, createVisibleTethering(entry, entity.method_5628()))
            keepTethered(entity, entry)
        }
    }

    /**
     * Returns the entity only when method_5805 holds and its tethering carries this entry's link
     * id. A stale or foreign entity counts as absent.
     */
    private fun visiblePokemonEntity(world: class_3218, entry: StoredPokemon): class_1297? {
        val pc = Cobblemon.storage.getPC(entry.pcId, world.method_30349())
        val pokemon = pc.get(entry.pokemonId) ?: return null
        return getPokemonEntity(pokemon)?.takeIf { it.method_5805() && getTethering(it)?.tetheringId == entry.linkId }
    }

    /**
     * Without a given entity, it first tries to spawn one. Returns false when there is still no
     * entity or it is not a class_1308, and tickMiner then mines at once. Otherwise it returns the
     * result of the path request.
     */
    private fun movePokemonToTarget(
        world: class_3218,
        entry: StoredPokemon,
        entity: class_1297?,
        target: class_2338,
    ): Boolean {
        val pokemonEntity =
            entity ?: run {
                ensureVisiblePokemon(world, entry)
                visiblePokemonEntity(world, entry) ?: return false
            }
        keepTethered(pokemonEntity, entry)
        return (pokemonEntity as? class_1308)?.method_5942()?.method_6337(
            target.method_10263() + 0.5,
            target.method_10264().toDouble(),
            target.method_10260() + 0.5,
            WORK_SPEED,
        ) ?: false
    }

    /**
     * Measures from the entity to the centre of the target's footprint at the target's base
     * height. An offset of 2 on two axes gives 4 + 4 = 8, which is within the limit of 9.
     */
    private fun isNearTarget(entity: class_1297, target: class_2338): Boolean {
        val dx = entity.method_23317() - (target.method_10263() + 0.5)
        val dy = entity.method_23318() - target.method_10264().toDouble()
        val dz = entity.method_23321() - (target.method_10260() + 0.5)
        return dx * dx + dy * dy + dz * dz <= WORK_DISTANCE_SQR
    }

    /**
     * Replaces the tethering only when it is missing, anchored at another position, or carries
     * another link id.
     */
    private fun keepTethered(entity: class_1297, entry: StoredPokemon) {
        val tethering = getTethering(entity)
        if (tethering == null || tethering.pasturePos != method_11016() || tethering.tetheringId != entry.linkId) {
            setTethering(entity, createVisibleTethering(entry, entity.method_5628()))
        }
    }

    /**
     * The box reaches range + 4 in x and z, with one more on the max corner, and spans y from -3
     * to range + 5. Example: level 50 gives range 12 + 4 = 16, so the corners are (-16, -3, -16)
     * and (17, 21, 17) relative to the block.
     */
    private fun createVisibleTethering(entry: StoredPokemon, entityId: Int): PokemonPastureBlockEntity.Tethering {
        val range = rangeFor(entry.level) + 4
        val boxMin = method_11016().method_10069(-range, -3, -range)
        val boxMax = method_11016().method_10069(range + 1, range + 5, range + 1)
        // Roaming box around the miner, anchored on this block rather than the box centre
        return PokemonPastureBlockEntity.Tethering(
            boxMin,
            boxMax,
            entry.ownerId,
            entry.ownerName,
            entry.linkId,
            entry.pokemonId,
            entry.pcId,
            entityId,
            method_11016(),
        )
    }

    /**
     * footprintSize is the entity's box size rounded up, at least 1. For each direction in the
     * role's order, the search starts just beyond footprintSize + 1 blocks out and steps one block
     * outward up to pokemonWanderRange times, taking the first spot makeSuitableY accepts. Returns
     * null when no direction works, and then no entity is spawned.
     */
    private fun findVisibleSpawnPos(world: class_3218, entity: class_1297, role: SlotRole): class_2338? {
        val footprintSize = ceil(entity.method_5829().method_17939()).toInt().coerceAtLeast(1)
        val directions =
            when (role) {
                SlotRole.ROCK -> listOf(class_2350.field_11043, class_2350.field_11034, class_2350.field_11039, class_2350.field_11035)
                SlotRole.NORMAL -> listOf(class_2350.field_11035, class_2350.field_11039, class_2350.field_11034, class_2350.field_11043)
                SlotRole.WATER, SlotRole.FIRE -> listOf(class_2350.field_11039, class_2350.field_11034, class_2350.field_11043, class_2350.field_11035)
            }
        val maxRange = CobblemonWorkforceConfig.pokemonWanderRange
        for (direction in directions) {
            val idealPos = method_11016().method_10079(direction, footprintSize + 1)
            var box = entity.method_18377(class_4050.field_18076).method_30757(idealPos.method_46558().method_1023(0.0, 0.5, 0.0))
            for (range in 0..maxRange) {
                box = box.method_989(direction.method_10148().toDouble(), 0.0, direction.method_10165().toDouble())
                makeSuitableY(world, idealPos.method_10079(direction, range + 1), entity, box)?.let { return it }
            }
        }
        return null
    }

    /**
     * If method_39454 holds for the box, the search climbs up to 15 blocks to the first height
     * where it stops holding and uses the block below as floor. Otherwise it descends up to 15
     * blocks to the first height where it holds, takes that as floor and returns the position one
     * above. The floor must pass isSafeFloor, or the search continues.
     */
    private fun makeSuitableY(world: class_1937, pos: class_2338, entity: class_1297, box: class_238): class_2338? {
        if (world.method_39454(entity, box)) {
            for (dy in 1 until 16) {
                if (!world.method_39454(entity, box.method_989(0.5, dy.toDouble(), 0.5))) {
                    val floorPos = pos.method_10069(0, dy - 1, 0)
                    if (isSafeFloor(world, floorPos, entity)) return pos.method_10069(0, dy, 0)
                }
            }
        } else {
            for (dy in 1 until 16) {
                val floorBox = box.method_989(0.5, (-dy).toDouble(), 0.5)
                if (world.method_39454(entity, floorBox)) {
                    val floorPos = pos.method_10069(0, -dy, 0)
                    if (isSafeFloor(world, floorPos, entity)) return pos.method_10069(0, -dy + 1, 0)
                }
            }
        }
        return null
    }

    /**
     * Rejects states where method_26215 holds. Any other state is accepted when either of the two
     * surface tests passes.
     */
    private fun isSafeFloor(world: class_1937, pos: class_2338, entity: class_1297): Boolean {
        val state = world.method_8320(pos)
        return !state.method_26215() &&
            (
                state.method_26168(world, pos, entity) ||
                    state.method_26169(world, pos, entity, class_2350.field_11036)
            )
    }

    /**
     * Construction errors are logged and become null, so a Pokemon that cannot be built is skipped
     * without breaking the tick.
     */
    private fun createPokemonEntity(world: class_3218, pokemon: Pokemon): PokemonEntity? =
        runCatching {
            PokemonEntity(
                world,
                pokemon,
                CobblemonEntities.POKEMON,
            ).also { it.method_18382() }
        }.onFailure { Cobblemon.LOGGER.warn("Could not create visible Poke Miner Pokemon entity", it) }.getOrNull()

    private fun getPokemonEntity(pokemon: Pokemon): PokemonEntity? = pokemon.entity

    /**
     * getTethering returns null, and setTethering does nothing, for entities that are not
     * PokemonEntity.
     */
    private fun getTethering(entity: class_1297): PokemonPastureBlockEntity.Tethering? = (entity as? PokemonEntity)?.tethering

    private fun setTethering(entity: class_1297, tethering: PokemonPastureBlockEntity.Tethering) {
        (entity as? PokemonEntity)?.tethering = tethering
    }

    companion object {
        /**
         * Limits the number of stacks in collectionBuffer, not the number of items.
         */
        private const val COLLECTION_BUFFER_SLOTS = 27
        /**
         * Counted once per mining interval in tickMiner.
         */
        private const val MAX_PATH_ATTEMPTS = 4
        private const val WORK_SPEED = 0.5
        private const val WORK_DISTANCE_SQR = 9.0

        /**
         * Runs only on server worlds. After mining, ON follows whether any stored Pokemon is
         * awake, in any role, and the state is written only when it differs.
         */
        fun tick(level: class_1937, pos: class_2338, state: class_2680, blockEntity: PokeMinerBlockEntity) {
            if (level !is class_3218) return
            blockEntity.tickMiner(level)
            val hasAwakePokemon = blockEntity.storedPokemon.any { PokemonWorkforceStatus.isAwake(level, it.pcId, it.pokemonId) }
            if (state.method_11654(PokeGeneratorBlock.ON) != hasAwakePokemon) {
                level.method_8652(pos, state.method_11657(PokeGeneratorBlock.ON, hasAwakePokemon), 3)
            }
        }

        /**
         * Takes the higher of the adjusted attack and defence, so either stat can make a strong
         * miner.
         */
        private fun minerPowerFor(pokemon: Pokemon): Int {
            val attack = calculatedPower(pokemon, Stats.ATTACK)
            val defence = calculatedPower(pokemon, Stats.DEFENCE)
            return max(attack, defence)
        }

        /**
         * ev / 4 uses integer division, and the level is clamped to 1..100. Example, taking both
         * config values as 1: base 100, IV 31 and EV 100 give 1 + 0.31 + 0.25 = 1.56. That yields
         * 156 at level 50, 78 at level 25 and 312 at level 100. The result is never below 1.
         */
        private fun calculatedPower(pokemon: Pokemon, stat: Stat): Int {
            val base = pokemon.form.baseStats[stat] ?: 0
            val iv = pokemon.ivs.getOrDefault(stat)
            val ev = pokemon.evs.getOrDefault(stat)
            val ivBonus = iv * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
            val evBonus = (ev / 4) * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
            val levelFactor =
                when {
                    pokemon.level <= 50 -> pokemon.level.coerceAtLeast(1).toDouble() / 50.0
                    else -> 1.0 + (pokemon.level.coerceAtMost(100) - 50).toDouble() / 50.0
                }
            return (base * (1.0 + ivBonus + evBonus) * levelFactor).toInt().coerceAtLeast(1)
        }

        /**
         * Integer division rounds down. The range grows from 4 at level 1 to 12 at level 50 and 24
         * at level 100. Example: level 25 gives 4 + 24 * 8 / 49 = 4 + 3 = 7.
         */
        private fun rangeFor(level: Int): Int {
            val clampedLevel = level.coerceIn(1, 100)
            return if (clampedLevel <= 50) {
                4 + ((clampedLevel - 1) * 8 / 49)
            } else {
                12 + ((clampedLevel - 50) * 12 / 50)
            }
        }

        /**
         * Ticks between mining tries: 100 at level 1, 40 at level 50 and 15 at level 100, so the
         * value is never zero. Example: level 75 gives 40 - 25 * 25 / 50 = 40 - 12 = 28.
         */
        private fun intervalFor(level: Int): Int {
            val clampedLevel = level.coerceIn(1, 100)
            return if (clampedLevel <= 50) {
                100 - ((clampedLevel - 1) * 60 / 49)
            } else {
                40 - ((clampedLevel - 50) * 25 / 50)
            }
        }

        /**
         * Items the buffer flush may move per tick: 4 plus one per 10 power, from 4 up to 96. The
         * cap is reached at power 920.
         */
        private fun itemLimitFor(power: Int): Int = (4 + power / 10).coerceIn(4, 96)

        /**
         * Example: level 40 and power 200 give 0.05 + 0.10 + 0.05 = 0.20. Level 100 with power 300
         * adds up to 0.375 and is capped at 0.35.
         */
        private fun oreChanceFor(level: Int, power: Int): Double {
            val levelFactor = level.coerceIn(1, 100) * 0.0025
            val powerFactor = power.coerceAtMost(300) * 0.00025
            return (0.05 + levelFactor + powerFactor).coerceIn(0.05, 0.35)
        }

        /**
         * Columns are item, minimum level, weight, min count and max count. Rows join the pool as
         * the ROCK entry's level rises. From level 95 all eight are eligible, with a total weight
         * of 170.
         */
        private val ORE_TABLE = listOf(
            OreEntry(class_1802.field_8713, 1, 45, 1, 3),
            OreEntry(class_1802.field_33401, 10, 35, 1, 3),
            OreEntry(class_1802.field_33400, 25, 30, 1, 2),
            OreEntry(class_1802.field_8725, 35, 22, 2, 5),
            OreEntry(class_1802.field_8759, 40, 18, 2, 5),
            OreEntry(class_1802.field_33402, 55, 14, 1, 2),
            OreEntry(class_1802.field_8477, 85, 4, 1, 1),
            OreEntry(class_1802.field_8687, 95, 2, 1, 1),
        )
    }
}
