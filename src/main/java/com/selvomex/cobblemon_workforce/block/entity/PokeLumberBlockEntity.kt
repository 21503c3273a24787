/*
 * Runs a tree-harvesting block staffed by up to three stored Pokemon, one per SlotRole, each
 * linked to the block through a random link id. On every tick where the level is a class_3218, the
 * awake FIGHTING helper is periodically moved toward the nearest log, and then the connected tree
 * is scanned and broken. Drops go to the world, or, when an awake NORMAL helper supplies a
 * per-tick item budget, into inventories around the block and the block above it, with leftovers
 * held in a buffer of up to 27 stacks. An awake GRASS helper adds leaf harvesting and sapling
 * replanting. Stored entries, unlock flags and the buffer round-trip through NBT, and visible
 * tethered entities are spawned, adopted or discarded to mirror the stored entries.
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

import net.minecraft.class_1263
import net.minecraft.class_1278
import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1799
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
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3481
import net.minecraft.class_4050
import net.minecraft.class_7225
import net.minecraft.class_7923

class PokeLumberBlockEntity(
    pos: class_2338,
    state: class_2680
) : class_2586(CobblemonWorkforceBlocks.POKE_LUMBER_BLOCK_ENTITY, pos, state), WorkforcePastureHost {
    override val pastureDisplayName = "Wood Assistant"
    override val wrongTypeMessage = "Only Fighting-type, Normal-type, and Grass-type Pokemon can help this wood assistant."

    override fun onPasturedMessage(pokemon: Pokemon): String = "${pokemon.getDisplayName().string} is now helping harvest wood."

    /**
     * Each role is one slot: slotRoleFor allows at most one entry per role through addPokemon, and
     * it only hands out NORMAL and GRASS once their flags are unlocked.
     */
    enum class SlotRole { FIGHTING, NORMAL, GRASS }

    /**
     * Snapshot taken in addPokemon, where level and power are recorded once and not refreshed
     * later, so range, interval and budget follow the values from the time of adding.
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
        val power: Int
    ) {
        /**
         * Keys must match those read in fromNbt, and the role is stored by its enum name.
         */
        fun toNbt(): class_2487 = class_2487().apply {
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
             * Bad or missing data falls back instead of failing: an unknown Role becomes FIGHTING,
             * and a Level or Power of zero or less becomes 1, so an entry saved without Power
             * loads with power 1.
             */
            fun fromNbt(nbt: class_2487): StoredPokemon = StoredPokemon(
                ownerId = nbt.method_25926("OwnerId"),
                pcId = nbt.method_25926("PcId"),
                pokemonId = nbt.method_25926("PokemonId"),
                linkId = nbt.method_25926("LinkId"),
                ownerName = nbt.method_10558("OwnerName"),
                pokemonName = nbt.method_10558("PokemonName"),
                role = runCatching { SlotRole.valueOf(nbt.method_10558("Role")) }.getOrDefault(SlotRole.FIGHTING),
                level = nbt.method_10550("Level").takeIf { it > 0 } ?: 1,
                power = nbt.method_10550("Power").takeIf { it > 0 } ?: 1
            )
        }
    }

    /**
     * Created once per tick in tickWood and shared by the buffer flush and every drop routed in
     * that tick, so both draw from one allowance.
     */
    private data class CollectionBudget(var remainingItems: Int)

    /**
     * State is captured during the scan so replantTargetsFor can still choose a sapling after the
     * block has been replaced.
     */
    private data class TreeHarvestBlock(
        val pos: class_2338,
        val state: class_2680
    )

    private val storedPokemon = mutableListOf<StoredPokemon>()
    /**
     * Stacks that adjacent inventories refused; it holds at most COLLECTION_BUFFER_SLOTS entries
     * and is drained by flushCollectionBuffer.
     */
    private val collectionBuffer = mutableListOf<class_1799>()
    /**
     * Move attempts per pokemonId toward the current log. They are kept in memory only and cleared
     * on harvest or release.
     */
    private val pathAttempts = mutableMapOf<UUID, Int>()

    /**
     * Set by the upgrade methods or loadUpgradeData, and forced on in method_11014 when a stored
     * entry already uses the role.
     */
    var normalSlotUnlocked: Boolean = false
        private set
    var plantSlotUnlocked: Boolean = false
        private set

    override fun isOwner(player: class_3222): Boolean = storedPokemon.any { it.ownerId == player.method_5667() }

    /**
     * Ranges from 1 to 3; with only the Grass slot unlocked the limit is 2.
     */
    override fun slotLimit(): Int = 1 + (if (normalSlotUnlocked) 1 else 0) + (if (plantSlotUnlocked) 1 else 0)

    /**
     * Checks only for a free unlocked role, not for a Pokemon that fits it; the overload below
     * also checks types.
     */
    override fun canAddPokemon(): Boolean {
        if (storedPokemon.none { it.role == SlotRole.FIGHTING }) return true
        if (normalSlotUnlocked && storedPokemon.none { it.role == SlotRole.NORMAL }) return true
        if (plantSlotUnlocked && storedPokemon.none { it.role == SlotRole.GRASS }) return true
        return false
    }

    override fun canAddPokemon(pokemon: Pokemon): Boolean = slotRoleFor(pokemon) != null

    /**
     * Filters by type only and ignores free slots, so a Grass-type passes here even while the
     * Grass slot is locked.
     */
    override fun accepts(pokemon: Pokemon): Boolean = pokemon.types.any {
        it == ElementalTypes.FIGHTING || it == ElementalTypes.NORMAL || it == ElementalTypes.GRASS
    }

    fun canUpgradeNormalSlot(): Boolean = !normalSlotUnlocked

    fun canUpgradePlantSlot(): Boolean = !plantSlotUnlocked

    /**
     * Returns false and changes nothing when the slot is already unlocked.
     */
    fun upgradeNormalSlot(): Boolean {
        if (!canUpgradeNormalSlot()) return false
        normalSlotUnlocked = true
        method_5431()
        return true
    }

    fun upgradePlantSlot(): Boolean {
        if (!canUpgradePlantSlot()) return false
        plantSlotUnlocked = true
        method_5431()
        return true
    }

    /**
     * Writes only the two unlock flags, under the same keys method_11007 uses, so the result can
     * be passed back to loadUpgradeData.
     */
    fun saveUpgradeData(): class_2487 = class_2487().apply {
        method_10556("NormalSlotUnlocked", normalSlotUnlocked)
        method_10556("PlantSlotUnlocked", plantSlotUnlocked)
    }

    /**
     * Overwrites both flags from nbt; unlike method_11014 it does not look at the stored roles.
     */
    fun loadUpgradeData(nbt: class_2487) {
        normalSlotUnlocked = nbt.method_10577("NormalSlotUnlocked")
        plantSlotUnlocked = nbt.method_10577("PlantSlotUnlocked")
        method_5431()
    }

    /**
     * Priority is FIGHTING, then NORMAL, then GRASS. A Normal/Fighting dual type fills an empty
     * Fighting slot first and takes the Normal slot only when Fighting is taken and Normal is
     * unlocked.
     */
    private fun slotRoleFor(pokemon: Pokemon): SlotRole? {
        val hasFighting = pokemon.types.any { it == ElementalTypes.FIGHTING }
        val hasNormal = pokemon.types.any { it == ElementalTypes.NORMAL }
        val hasGrass = pokemon.types.any { it == ElementalTypes.GRASS }

        if (hasFighting && storedPokemon.none { it.role == SlotRole.FIGHTING }) return SlotRole.FIGHTING
        if (normalSlotUnlocked && hasNormal && storedPokemon.none { it.role == SlotRole.NORMAL }) return SlotRole.NORMAL
        if (plantSlotUnlocked && hasGrass && storedPokemon.none { it.role == SlotRole.GRASS }) return SlotRole.GRASS
        return null
    }

    /**
     * The role is chosen before anything changes, so a rejected Pokemon gets no link id. A uuid
     * already stored is refused even when another role is free.
     */
    override fun addPokemon(player: class_3222, pokemon: Pokemon, pcId: UUID): Boolean {
        val role = slotRoleFor(pokemon) ?: return false
        if (storedPokemon.any { it.pokemonId == pokemon.uuid } || !accepts(pokemon)) return false

        // A fresh link id per add marks which entity and tethering belong to this block; the
        // release and visibility code compare against it before touching anything.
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
                role = role,
                level = pokemon.level,
                power = woodPowerFor(pokemon)
            )
        )
        // Runs after the entry is stored, so an entity for the new helper can be spawned or
        // adopted right away.
        method_5431()
        ensureVisiblePokemon()
        return true
    }

    /**
     * Releases the linked entity while the entry still carries its link id, then removes the
     * entry; an unknown id returns false.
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
     * Iterates a copy and only releases entities and link ids; the entries themselves stay in
     * storedPokemon.
     */
    fun releaseLinkedPokemon() {
        storedPokemon.toList().forEach(::releaseLinkedPokemon)
    }

    private fun releaseLinkedPokemon(entry: StoredPokemon) {
        // Cleared first, so the attempts are gone even when a lookup below returns early.
        pathAttempts.remove(entry.pokemonId)

        val world = field_11863 ?: return
        val server = world.method_8503() ?: return
        val registryAccess = server.method_30611() ?: return
        val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess).get(entry.pokemonId) ?: return
        // Only an entity whose tethering carries this entry's link id is discarded, and
        // tetheringId is cleared only while it still equals that link, so a Pokemon linked
        // elsewhere since then is left alone.
        val entity = getPokemonEntity(pokemon)?.takeIf { getTethering(it)?.tetheringId == entry.linkId }
        entity?.method_31472()
        if (pokemon.tetheringId == entry.linkId) pokemon.tetheringId = null
    }

    override fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        // Registry access comes from the world's server when there is one and from the viewer
        // otherwise.
        val registryAccess = field_11863?.method_8503()?.method_30611() ?: viewer.method_56673()
        return storedPokemon.mapNotNull { entry ->
            val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess).get(entry.pokemonId) ?: return@mapNotNull null
            // Only an entity linked to this block counts toward the flag passed as entity != null.
            val entity = getPokemonEntity(pokemon)?.takeIf { getTethering(it)?.tetheringId == entry.linkId }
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
                emptySet()
            )
        }
    }

    /**
     * Drops copies of the non-empty buffered stacks at pos, then empties the buffer so nothing is
     * dropped twice.
     */
    fun dropStoredItems(world: class_3218, pos: class_2338) {
        collectionBuffer
            .filterNot { it.method_7960() }
            .forEach { class_2248.method_9577(world, pos, it.method_7972()) }
        collectionBuffer.clear()
        method_5431()
    }

    /**
     * Flags are read first, then entries, and the stored roles may then override the flags. The
     * buffer is cleared before reading so a reload doesn't append to old contents.
     */
    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        normalSlotUnlocked = nbt.method_10577("NormalSlotUnlocked")
        plantSlotUnlocked = nbt.method_10577("PlantSlotUnlocked")
        storedPokemon.clear()

        val nbtList = nbt.method_10554("Pokemon", 10)
        nbtList.forEach { elem ->
            storedPokemon.add(StoredPokemon.fromNbt(elem as class_2487))
        }

        // Stored helpers imply their slot was unlocked before
        if (storedPokemon.any { it.role == SlotRole.NORMAL }) normalSlotUnlocked = true
        if (storedPokemon.any { it.role == SlotRole.GRASS }) plantSlotUnlocked = true

        collectionBuffer.clear()
        val bufferList = nbt.method_10554("CollectionBuffer", 10)
        bufferList.forEach { elem ->
            class_1799.method_57359(registryLookup, elem as class_2487).takeIf { !it.method_7960() }?.let(collectionBuffer::add)
        }
    }

    /**
     * Writes exactly the keys method_11014 reads: both flags, the list built by toNbt and the
     * non-empty buffer stacks. pathAttempts is not saved.
     */
    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        nbt.method_10556("NormalSlotUnlocked", normalSlotUnlocked)
        nbt.method_10556("PlantSlotUnlocked", plantSlotUnlocked)
        val nbtList = class_2499()
        storedPokemon.forEach { nbtList.add(it.toNbt()) }
        nbt.method_10566("Pokemon", nbtList)
        val bufferList = class_2499()
        collectionBuffer.filterNot { it.method_7960() }.forEach { bufferList.add(it.method_57375(registryLookup)) }
        nbt.method_10566("CollectionBuffer", bufferList)
    }

    companion object {
        /**
         * Caps the number of buffered stacks, not items, and each entry holds up to its item's max
         * stack size.
         */
        private const val COLLECTION_BUFFER_SLOTS = 27
        /**
         * Per-harvest caps used by connectedTreeBlocks, for logs, for leaves and for all positions
         * visited.
         */
        private const val MAX_TREE_LOGS = 192
        private const val MAX_TREE_LEAVES = 384
        private const val MAX_TREE_SCAN_BLOCKS = 1536
        /**
         * Scan bounds around the first log: 8 blocks each way horizontally (a 17 by 17 area), 6
         * below and 32 above.
         */
        private const val SINGLE_TREE_HORIZONTAL_RADIUS = 8
        private const val SINGLE_TREE_BELOW_RANGE = 6
        private const val SINGLE_TREE_ABOVE_RANGE = 32
        /**
         * A log column at least this tall with its own base counts as a separate trunk.
         */
        private const val NEIGHBOR_TRUNK_MIN_HEIGHT = 3
        /**
         * After this many move attempts the fighter harvests even if it hasn't reached the log.
         */
        private const val MAX_PATH_ATTEMPTS = 4
        private const val WORK_SPEED = 0.5
        /**
         * Squared reach, 9.0 meaning within 3 blocks of the log's bottom center.
         */
        private const val WORK_DISTANCE_SQR = 9.0

        /**
         * All 26 cube neighbors, diagonals included, so the scan follows branches and leaves that
         * touch only at edges or corners.
         */
        private val TREE_NEIGHBOR_OFFSETS: List<class_2338> = buildList {
            for (x in -1..1) {
                for (y in -1..1) {
                    for (z in -1..1) {
                        if (x != 0 || y != 0 || z != 0) add(class_2338(x, y, z))
                    }
                }
            }
        }

        /**
         * The state is rewritten only when ON differs from whether any stored helper is awake, so
         * a steady state causes no repeated writes.
         */
        fun tick(level: class_1937, pos: class_2338, state: class_2680, blockEntity: PokeLumberBlockEntity) {
            if (level is class_3218) {
                blockEntity.tickWood(level)
                val hasAwakePokemon = blockEntity.storedPokemon.any {
                    PokemonWorkforceStatus.isAwake(level, it.pcId, it.pokemonId)
                }
                if (state.method_11654(PokeGeneratorBlock.ON) != hasAwakePokemon) {
                    level.method_8652(pos, state.method_11657(PokeGeneratorBlock.ON, hasAwakePokemon), 3)
                }
            }
        }

        /**
         * Takes the larger of the two values, so special and physical attackers score alike.
         */
        private fun woodPowerFor(pokemon: Pokemon): Int =
            maxOf(
                calculatedPower(pokemon, Stats.ATTACK),
                calculatedPower(pokemon, Stats.SPECIAL_ATTACK)
            )

        /**
         * Scales the base stat by config IV and EV bonuses and by level, with a multiplier of
         * level/50 up to 50 and then 1 + (level-50)/50 up to 100. Level 25 gives 0.5, 75 gives 1.5
         * and 100 gives 2.0, so base 80 at level 75 with no bonuses yields 120. The result is at
         * least 1.
         */
        private fun calculatedPower(pokemon: Pokemon, stat: Stat): Int {
            val baseStat = pokemon.form.baseStats[stat] ?: 0
            val iv = pokemon.ivs.getOrDefault(stat)
            val ev = pokemon.evs.getOrDefault(stat)
            val ivBonus = iv * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
            // EVs count in whole groups of four, so 254 EVs make 63 groups.
            val evBonus = (ev / 4) * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
            val levelMultiplier = if (pokemon.level <= 50) {
                pokemon.level.coerceAtLeast(1) / 50.0
            } else {
                1.0 + (pokemon.level.coerceAtMost(100) - 50) / 50.0
            }
            return maxOf((baseStat * (1.0 + ivBonus + evBonus) * levelMultiplier).toInt(), 1)
        }

        /**
         * The radius grows from 8 at level 1 to 24 at level 50 and 48 at level 100. Integer
         * division keeps level 51 at 24 and gives level 75 a radius of 36.
         */
        private fun rangeForLevel(level: Int): Int {
            val clamped = level.coerceIn(1, 100)
            return if (clamped <= 50) {
                8 + ((clamped - 1) * 16 / 49)
            } else {
                24 + ((clamped - 50) * 24 / 50)
            }
        }

        /**
         * Ticks between harvests fall from 700 at level 1 to 180 at level 50 and 80 at level 100;
         * level 75 gives 180 - 25*100/50 = 130.
         */
        private fun harvestIntervalForLevel(level: Int): Long {
            val clamped = level.coerceIn(1, 100)
            return if (clamped <= 50) {
                (700 - ((clamped - 1) * 520 / 49)).toLong()
            } else {
                (180 - ((clamped - 50) * 100 / 50)).toLong()
            }
        }

        /**
         * Items per tick the NORMAL helper may move: power 0 to 11 gives 4, power 120 gives 14,
         * and the cap of 96 is reached at power 1104.
         */
        private fun collectionItemLimitFor(power: Int): Int = (4 + (power / 12)).coerceIn(4, 96)
    }

    private fun tickWood(world: class_3218) {
        // Visibility is refreshed every tick before any work is done.
        ensureVisiblePokemon()
        val awakeStoredPokemon = storedPokemon.filter {
            PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId)
        }
        val fighter = awakeStoredPokemon.firstOrNull { it.role == SlotRole.FIGHTING }
        val fightingPower = fighter?.power ?: 0
        // Sums all awake NORMAL entries, which covers more than one such entry if NBT supplied
        // them.
        val normalPower = awakeStoredPokemon
            .filter { it.role == SlotRole.NORMAL }
            .sumOf { it.power }
        // Without an awake NORMAL helper there is no budget, and routeDrop then sends every drop
        // straight to the world.
        val collectionBudget = normalPower.takeIf { it > 0 }?.let { CollectionBudget(collectionItemLimitFor(it)) }
        collectionBudget?.let { flushCollectionBuffer(world, it) }
        // The flush above runs before this check, so the buffer keeps draining even with no awake
        // fighter.
        if (fighter == null || fightingPower <= 0) return
        // A level 50 fighter only gets past this on ticks where method_8510() is a multiple of
        // 180.
        if (world.method_8510() % harvestIntervalForLevel(fighter.level) != 0L) return

        val logPos = findNearestLog(world, rangeForLevel(fighter.level)) ?: return
        tryHarvestWood(world, fighter, logPos, collectionBudget)
    }

    /**
     * Scans every position from 2 below to range above the block and range to each side, and keeps
     * the closest one passing the field_15475 check by method_19455; at range 48 that is 97*51*97
     * = 479,859 positions.
     */
    private fun findNearestLog(world: class_3218, range: Int): class_2338? {
        return class_2338.method_10097(
            method_11016().method_10069(-range, -2, -range),
            method_11016().method_10069(range, range, range)
        )
            .map { it.method_10062() }
            .filter { world.method_8320(it).method_26164(class_3481.field_15475) }
            .minByOrNull { it.method_19455(method_11016()) }
    }

    /**
     * Returns false while the fighter is still being moved. Once it is in reach, its attempts are
     * spent, or a move can't start, the connected tree is harvested, and the result is true unless
     * the scan found nothing.
     */
    private fun tryHarvestWood(
        world: class_3218,
        fighter: StoredPokemon,
        logPos: class_2338,
        collectionBudget: CollectionBudget?
    ): Boolean {
        val entity = visiblePokemonEntity(world, fighter)
        if (entity == null || !isNearLog(entity, logPos)) {
            // Counting starts at 1, so with every move succeeding the fighter waits on attempts 1
            // to 3 and the fourth call harvests whatever the distance.
            val attempt = (pathAttempts[fighter.pokemonId] ?: 0) + 1
            pathAttempts[fighter.pokemonId] = attempt

            // A failed move, for example when no entity can be shown or it isn't a class_1308,
            // falls through to harvesting at once.
            val moved = movePokemonToLog(world, fighter, entity, logPos)
            if (moved && attempt < MAX_PATH_ATTEMPTS) return false
        }

        pathAttempts.remove(fighter.pokemonId)

        val grassHelperIsAwake = storedPokemon.any {
            it.role == SlotRole.GRASS && PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId)
        }
        // A leaf limit of 0 makes the scan collect logs only.
        val leafLimit = if (grassHelperIsAwake) MAX_TREE_LEAVES else 0

        val treeBlocks = connectedTreeBlocks(world, logPos, MAX_TREE_LOGS, leafLimit)
        if (treeBlocks.isEmpty()) return false

        // Targets come from the scanned states before any block is replaced, and planting waits
        // until after harvesting so the log positions are empty.
        val saplingTargets = if (grassHelperIsAwake) replantTargetsFor(treeBlocks) else emptyList()
        treeBlocks.forEach { harvested ->
            harvestTreeBlock(world, harvested.pos, collectionBudget)
        }
        saplingTargets.forEach { (targetPos, saplingState) ->
            replantSapling(world, targetPos, saplingState)
        }
        return true
    }

    /**
     * State is re-read because earlier blocks in the same harvest can change it. A null budget
     * never blocks harvesting, while a spent budget with a full buffer leaves the block standing.
     */
    private fun harvestTreeBlock(world: class_3218, pos: class_2338, collectionBudget: CollectionBudget?): Boolean {
        val state = world.method_8320(pos)
        if (!state.method_26164(class_3481.field_15475) && !state.method_26164(class_3481.field_15503)) return false
        if (collectionBudget != null && collectionBudget.remainingItems <= 0 && !collectionBufferHasSpace()) return false

        val drops = class_2248.method_9562(state, world, pos, world.method_8321(pos))
        routeDrops(world, pos, drops, collectionBudget)
        world.method_8652(pos, class_2246.field_10124.method_9564(), 2)
        return true
    }

    /**
     * Breadth-first walk that stops when the queue empties, 1536 positions were visited, or both
     * lists are full. Logs come first in the result, so they break before leaves.
     */
    private fun connectedTreeBlocks(
        world: class_3218,
        start: class_2338,
        logLimit: Int,
        leafLimit: Int
    ): List<TreeHarvestBlock> {
        val treeOrigin = start.method_10062()
        // Base of the starting trunk, used to tell whether a later log belongs to this tree.
        val originColumnBase = logColumnBase(world, treeOrigin)
        val visited = mutableSetOf<class_2338>()
        val logs = mutableListOf<TreeHarvestBlock>()
        val leaves = mutableListOf<TreeHarvestBlock>()
        val queue = ArrayDeque<class_2338>()
        queue.add(start)

        while (queue.isNotEmpty() && visited.size < MAX_TREE_SCAN_BLOCKS && (logs.size < logLimit || leaves.size < leafLimit)) {
            val current = queue.removeFirst().method_10062()
            if (!visited.add(current)) continue
            // Out-of-bounds, non-tree and neighbor-trunk positions are not expanded, which keeps
            // the walk out of adjacent trees.
            if (!isInsideSingleTreeBounds(current, treeOrigin)) continue

            val state = world.method_8320(current)
            val isLog = state.method_26164(class_3481.field_15475)
            val isLeaves = state.method_26164(class_3481.field_15503)
            if (!isLog && !isLeaves) continue
            if (isLog && isSeparateNeighborTrunk(world, current, originColumnBase)) continue

            // A block found after its list is full isn't recorded, but its neighbors are still
            // queued, so leaves beyond the log cap remain reachable.
            if (isLog && logs.size < logLimit) {
                logs.add(TreeHarvestBlock(current, state))
            } else if (isLeaves && leaves.size < leafLimit) {
                leaves.add(TreeHarvestBlock(current, state))
            }

            TREE_NEIGHBOR_OFFSETS.forEach { offset ->
                val neighbor = current.method_10081(offset)
                // A position can be queued more than once; the visited check at the loop top
                // discards repeats.
                if (neighbor !in visited) queue.add(neighbor)
            }
        }

        return logs + leaves
    }

    /**
     * A position 9 blocks east of the origin or 33 above it is outside; 6 below is still inside.
     */
    private fun isInsideSingleTreeBounds(pos: class_2338, origin: class_2338): Boolean {
        val horizontalX = kotlin.math.abs(pos.method_10263() - origin.method_10263())
        val horizontalZ = kotlin.math.abs(pos.method_10260() - origin.method_10260())
        val verticalOffset = pos.method_10264() - origin.method_10264()
        return horizontalX <= SINGLE_TREE_HORIZONTAL_RADIUS &&
            horizontalZ <= SINGLE_TREE_HORIZONTAL_RADIUS &&
            verticalOffset >= -SINGLE_TREE_BELOW_RANGE &&
            verticalOffset <= SINGLE_TREE_ABOVE_RANGE
    }

    /**
     * Logs sharing the origin's column base always belong to the tree. Another column counts as
     * separate only when it is at least 3 logs tall, so short branches are still harvested.
     */
    private fun isSeparateNeighborTrunk(world: class_3218, pos: class_2338, originColumnBase: class_2338): Boolean {
        val columnBase = logColumnBase(world, pos)
        if (columnBase == originColumnBase) return false
        return verticalLogColumnHeight(world, columnBase) >= NEIGHBOR_TRUNK_MIN_HEIGHT
    }

    /**
     * Walks down through consecutive positions passing the field_15475 check, with no step limit,
     * and returns the lowest.
     */
    private fun logColumnBase(world: class_3218, pos: class_2338): class_2338 {
        var base = pos.method_10062()
        while (world.method_8320(base.method_10074()).method_26164(class_3481.field_15475)) {
            base = base.method_10074()
        }
        return base
    }

    private fun verticalLogColumnHeight(world: class_3218, base: class_2338): Int {
        var height = 0
        var cursor = base
        // Counting stops at NEIGHBOR_TRUNK_MIN_HEIGHT, since only reaching that height matters.
        while (world.method_8320(cursor).method_26164(class_3481.field_15475) && height < NEIGHBOR_TRUNK_MIN_HEIGHT) {
            height++
            cursor = cursor.method_10084()
        }
        return height
    }

    /**
     * Only log entries are used. A 2 by 2 trunk yields four targets, one per column, and logs with
     * no sapling mapping yield none.
     */
    private fun replantTargetsFor(blocks: List<TreeHarvestBlock>): List<Pair<class_2338, class_2680>> {
        val logsByPos = blocks
            .filter { it.state.method_26164(class_3481.field_15475) }
            .associateBy { it.pos }

        // Only the lowest log of each column gets a sapling
        return logsByPos.values.mapNotNull { harvestedLog ->
            if (logsByPos.containsKey(harvestedLog.pos.method_10074())) return@mapNotNull null
            val saplingState = saplingStateForLog(harvestedLog.state) ?: return@mapNotNull null
            harvestedLog.pos to saplingState
        }
    }

    private fun replantSapling(world: class_3218, pos: class_2338, saplingState: class_2680): Boolean {
        // Plants only into an empty position where the sapling passes method_26184, so a spot
        // refilled after harvesting is skipped.
        if (!world.method_22347(pos) || !saplingState.method_26184(world, pos)) return false
        return world.method_8652(pos, saplingState, 2)
    }

    private fun saplingStateForLog(logState: class_2680): class_2680? {
        // Known logs map in groups of four to one fixed sapling block; anything else falls through
        // to the registry name guess.
        val vanillaSapling = when (logState.method_26204()) {
            class_2246.field_10431, class_2246.field_10126, class_2246.field_10519, class_2246.field_10250 ->
                class_2246.field_10394
            class_2246.field_10037, class_2246.field_10155, class_2246.field_10436, class_2246.field_10558 ->
                class_2246.field_10217
            class_2246.field_10511, class_2246.field_10307, class_2246.field_10366, class_2246.field_10204 ->
                class_2246.field_10575
            class_2246.field_10306, class_2246.field_10303, class_2246.field_10254, class_2246.field_10084 ->
                class_2246.field_10276
            class_2246.field_10533, class_2246.field_9999, class_2246.field_10622, class_2246.field_10103 ->
                class_2246.field_10385
            class_2246.field_10010, class_2246.field_10178, class_2246.field_10244, class_2246.field_10374 ->
                class_2246.field_10160
            class_2246.field_37545, class_2246.field_37549, class_2246.field_37548, class_2246.field_37550 ->
                class_2246.field_37544
            class_2246.field_42729, class_2246.field_42733, class_2246.field_42732, class_2246.field_42730 ->
                class_2246.field_42727
            else -> null
        }
        if (vanillaSapling != null) return vanillaSapling.method_9564()

        // Modded wood: guess the sapling id from the log id
        val logId = class_7923.field_41175.method_10221(logState.method_26204())
        val path = logId.method_12832()
        val saplingPath = when {
            // example:maple_log and example:maple_wood both become example:maple_sapling, and
            // example:glow_stem becomes example:glow_fungus, always in the log's namespace.
            path.endsWith("_log") -> path.removeSuffix("_log") + "_sapling"
            path.endsWith("_wood") -> path.removeSuffix("_wood") + "_sapling"
            path.endsWith("_stem") -> path.removeSuffix("_stem") + "_fungus"
            else -> return null
        }

        val saplingBlock = class_7923.field_41175.method_10223(class_2960.method_60655(logId.method_12836(), saplingPath))
        val saplingState = saplingBlock.method_9564()
        // The looked-up block is used only if its default state passes method_26164 with
        // field_15462, so a name that doesn't match such a block plants nothing.
        return saplingState.takeIf { it.method_26164(class_3481.field_15462) }
    }

    private fun routeDrops(world: class_3218, sourcePos: class_2338, drops: Collection<class_1799>, collectionBudget: CollectionBudget?) {
        drops.forEach { routeDrop(world, sourcePos, it.method_7972(), collectionBudget) }
    }

    /**
     * With a budget, at most remainingItems go to inventories, and only what they accept is
     * deducted. A stack of 10 with 6 remaining offers 6; if a chest takes 4, the budget drops to
     * 2, and the 2 refused plus the 4 over budget go to the buffer.
     */
    private fun routeDrop(world: class_3218, sourcePos: class_2338, stack: class_1799, collectionBudget: CollectionBudget?) {
        if (collectionBudget == null) {
            class_2248.method_9577(world, sourcePos, stack)
            return
        }
        // Once the budget is spent, further drops go to the buffer, not the ground. Anything the
        // buffer can't take is returned by addToCollectionBuffer and dropped in the world here.
        if (collectionBudget.remainingItems <= 0) {
            class_2248.method_9577(world, sourcePos, addToCollectionBuffer(stack))
            return
        }

        val routed = stack.method_7972()
        val insertLimit = minOf(routed.method_7947(), collectionBudget.remainingItems)
        routed.method_7939(insertLimit)

        val remainder = insertIntoAdjacentInventories(world, routed)
        val insertedByAdjacent = insertLimit - remainder.method_7947()
        collectionBudget.remainingItems -= insertedByAdjacent
        if (!remainder.method_7960()) class_2248.method_9577(world, sourcePos, addToCollectionBuffer(remainder))

        val overflow = stack.method_7947() - insertLimit
        if (overflow > 0) {
            val overflowStack = stack.method_7972()
            overflowStack.method_7939(overflow)
            class_2248.method_9577(world, sourcePos, addToCollectionBuffer(overflowStack))
        }
    }

    /**
     * Drains buffered stacks in order while budget remains, shrinking each one by what was
     * inserted and deducting that amount from the shared budget.
     */
    private fun flushCollectionBuffer(world: class_3218, collectionBudget: CollectionBudget) {
        if (collectionBuffer.isEmpty() || collectionBudget.remainingItems <= 0) return

        var index = 0
        while (index < collectionBuffer.size && collectionBudget.remainingItems > 0) {
            val bufferedStack = collectionBuffer[index]
            val routed = bufferedStack.method_7972()
            val insertLimit = minOf(routed.method_7947(), collectionBudget.remainingItems)
            routed.method_7939(insertLimit)

            val remainder = insertIntoAdjacentInventories(world, routed)
            val inserted = insertLimit - remainder.method_7947()
            if (inserted > 0) {
                bufferedStack.method_7934(inserted)
                collectionBudget.remainingItems -= inserted
                method_5431()
            }
            // The index advances only past stacks that still hold items, because removeAt shifts
            // the next stack into the current index.
            if (bufferedStack.method_7960()) {
                collectionBuffer.removeAt(index)
            } else {
                index++
            }
        }
    }

    /**
     * True when a new entry is free or any buffered stack is below its max size, even if that
     * stack couldn't merge with the next drop.
     */
    private fun collectionBufferHasSpace(): Boolean {
        return collectionBuffer.size < COLLECTION_BUFFER_SLOTS || collectionBuffer.any { it.method_7947() < it.method_7914() }
    }

    /**
     * Tops up matching entries first, then opens new entries of at most max stack size until 27
     * exist, and returns the rest. 100 items of a 64-stack item into an empty buffer become
     * entries of 64 and 36.
     */
    private fun addToCollectionBuffer(stack: class_1799): class_1799 {
        val remainder = stack.method_7972()

        collectionBuffer.forEach { existing ->
            if (remainder.method_7960() || !class_1799.method_31577(existing, remainder)) return@forEach
            val moved = minOf(remainder.method_7947(), existing.method_7914() - existing.method_7947())
            if (moved > 0) {
                existing.method_7933(moved)
                remainder.method_7934(moved)
            }
        }

        while (!remainder.method_7960() && collectionBuffer.size < COLLECTION_BUFFER_SLOTS) {
            val newStack = remainder.method_7972()
            val moved = minOf(remainder.method_7947(), remainder.method_7914())
            newStack.method_7939(moved)
            collectionBuffer.add(newStack)
            remainder.method_7934(moved)
        }

        if (remainder.method_7947() != stack.method_7947()) method_5431()
        return remainder
    }

    /**
     * Tries each adjacent block entity that is a class_1263 in turn, passing the remainder on, and
     * returns what none of them took.
     */
    private fun insertIntoAdjacentInventories(world: class_3218, stack: class_1799): class_1799 {
        var remainder = stack.method_7972()

        adjacentInventoryPositions().forEach { (invPos, face) ->
            if (remainder.method_7960()) return@forEach
            val inventory = world.method_8321(invPos) as? class_1263 ?: return@forEach
            remainder = insertIntoInventory(inventory, remainder, face)
        }
        return remainder
    }

    /**
     * Neighbors of this block and the one above, minus those two, give 10 positions, each paired
     * with the face pointing back toward the block; those beside the block itself come first.
     */
    private fun adjacentInventoryPositions(): List<Pair<class_2338, class_2350>> {
        val positions = linkedSetOf<Pair<class_2338, class_2350>>()
        listOf(method_11016(), method_11016().method_10084()).forEach { basePos ->
            class_2350.entries.forEach { direction ->
                val invPos = basePos.method_10093(direction)
                if (invPos != method_11016() && invPos != method_11016().method_10084()) {
                    positions.add(invPos to direction.method_10153())
                }
            }
        }
        return positions.toList()
    }

    /**
     * Works on a copy and returns the leftover. Sided inventories offer only the slots for face
     * and must also accept insertion through it.
     */
    private fun insertIntoInventory(inventory: class_1263, stack: class_1799, face: class_2350): class_1799 {
        val remainder = stack.method_7972()
        val slots = when (inventory) {
            is class_1278 -> inventory.method_5494(face).toList()
            else -> (0 until inventory.method_5439()).toList()
        }

        slots.forEach { slot ->
            if (remainder.method_7960()) return@forEach
            if (!inventory.method_5437(slot, remainder)) return@forEach
            if (inventory is class_1278 && !inventory.method_5492(slot, remainder, face)) return@forEach

            val currentStack = inventory.method_5438(slot)
            when {
                currentStack.method_7960() -> {
                    // An empty slot takes the smallest of the count, the item's max stack size and
                    // the inventory's slot limit.
                    val moved = minOf(remainder.method_7947(), remainder.method_7914(), inventory.method_5444())
                    val placed = remainder.method_7972()
                    placed.method_7939(moved)
                    inventory.method_5447(slot, placed)
                    remainder.method_7934(moved)
                    inventory.method_5431()
                }
                // Only stacks that method_31577 reports as matching are merged, up to the smaller
                // of the two limits.
                class_1799.method_31577(currentStack, remainder) -> {
                    val maxSize = minOf(currentStack.method_7914(), inventory.method_5444())
                    val moved = minOf(remainder.method_7947(), maxSize - currentStack.method_7947())
                    if (moved > 0) {
                        currentStack.method_7933(moved)
                        remainder.method_7934(moved)
                        inventory.method_5431()
                    }
                }
            }
        }
        return remainder
    }

    /**
     * Only the first entry of each role is handled, so at most three entities are managed.
     */
    private fun ensureVisiblePokemon() {
        val world = field_11863 as? class_3218 ?: return
        listOfNotNull(
            storedPokemon.firstOrNull { it.role == SlotRole.FIGHTING },
            storedPokemon.firstOrNull { it.role == SlotRole.NORMAL },
            storedPokemon.firstOrNull { it.role == SlotRole.GRASS }
        ).forEach { entry ->
            ensureVisiblePokemon(world, entry)
        }
    }

    /**
     * Uses the linked entity, or else adopts one tethered to this Pokemon within
     * pokemonWanderRange + 10 and discards extra copies. It then removes the entity when
     * showPokemonOutside is off, re-tethers an existing one, or spawns a new one.
     */
    private fun ensureVisiblePokemon(world: class_3218, entry: StoredPokemon) {
        val pokemon = Cobblemon.storage.getPC(entry.pcId, world.method_30349()).get(entry.pokemonId) ?: return
        var entity: class_1297? = getPokemonEntity(pokemon)?.takeIf {
            it.method_5805() && getTethering(it)?.tetheringId == entry.linkId
        }
        if (entity == null) {
            // Pick up an entity left over from an earlier spawn and drop duplicates
            val searchBox = class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0)
            // Matches by pokemonId rather than link id, so an entity from an older link is also
            // found and rebound.
            val found = world.method_8390(class_1297::class.java, searchBox) { candidate ->
                getTethering(candidate)?.pokemonId == entry.pokemonId
            }
            if (found.isNotEmpty()) {
                entity = found.first()
                found.drop(1).forEach { duplicate -> duplicate.method_31472() }
            }
        }

        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            if (entity != null) {
                entity.method_31472()
                // tetheringId is cleared only while it still equals this entry's link.
                if (pokemon.tetheringId == entry.linkId) pokemon.tetheringId = null
            }
            return
        }

        if (entity != null) {
            keepTethered(entity, entry)
            return
        }

        // Set before the entity is built so the new entity and the stored Pokemon share the link
        // id.
        pokemon.tetheringId = entry.linkId
        val createdEntity = createPokemonEntity(world, pokemon) ?: return
        // If no spawn spot is found, nothing is added, and the next call tries again.
        val spawnPos = findVisibleSpawnPos(world, createdEntity, entry.role) ?: return
        createdEntity.method_33574(spawnPos.method_46558().method_1023(0.0, 0.5, 0.0))
        if (world.method_8649(createdEntity)) {
            // Tethering is attached only after the world accepted the entity.
            setTethering(createdEntity, createVisibleTethering(entry, createdEntity.method_5628()))
            keepTethered(createdEntity, entry)
        }
    }

    /**
     * Same lookup as ensureVisiblePokemon but without adopting or spawning; a dead entity or one
     * with another link gives null.
     */
    private fun visiblePokemonEntity(world: class_3218, entry: StoredPokemon): class_1297? {
        val pokemon = Cobblemon.storage.getPC(entry.pcId, world.method_30349()).get(entry.pokemonId) ?: return null
        return getPokemonEntity(pokemon)?.takeIf {
            it.method_5805() && getTethering(it)?.tetheringId == entry.linkId
        }
    }

    /**
     * Returns whether the move request toward the log's bottom center started. A missing entity is
     * first spawned or adopted, and only class_1308 entities can be moved.
     */
    private fun movePokemonToLog(
        world: class_3218,
        entry: StoredPokemon,
        entity: class_1297?,
        logPos: class_2338
    ): Boolean {
        val visibleEntity = entity ?: run {
            ensureVisiblePokemon(world, entry)
            visiblePokemonEntity(world, entry) ?: return false
        }
        keepTethered(visibleEntity, entry)
        val mob = visibleEntity as? class_1308 ?: return false
        return mob.method_5942()?.method_6337(
            logPos.method_10263() + 0.5,
            logPos.method_10264().toDouble(),
            logPos.method_10260() + 0.5,
            WORK_SPEED
        ) ?: false
    }

    /**
     * An entity 2 blocks east of and 2 above the log's bottom center is at squared distance 8 and
     * counts as near.
     */
    private fun isNearLog(entity: class_1297, logPos: class_2338): Boolean {
        val dx = entity.method_23317() - (logPos.method_10263() + 0.5)
        val dy = entity.method_23318() - logPos.method_10264().toDouble()
        val dz = entity.method_23321() - (logPos.method_10260() + 0.5)
        return dx * dx + dy * dy + dz * dz <= WORK_DISTANCE_SQR
    }

    private fun keepTethered(entity: class_1297, entry: StoredPokemon) {
        val tethering = getTethering(entity)
        // Rebinds when there is no tethering, it is anchored elsewhere, or it carries another
        // link, so adopted entities end up tied to this block.
        if (tethering == null || tethering.pasturePos != method_11016() || tethering.tetheringId != entry.linkId) {
            setTethering(entity, createVisibleTethering(entry, entity.method_5628()))
        }
    }

    private fun createVisibleTethering(entry: StoredPokemon, entityId: Int): PokemonPastureBlockEntity.Tethering {
        // A level 1 helper gets range 12, so the box spans x and z from -12 to 13 and y from -3 to
        // 17 relative to the block.
        val range = rangeForLevel(entry.level) + 4
        val minRoamPos = method_11016().method_10069(-range, -3, -range)
        val maxRoamPos = method_11016().method_10069(range + 1, range + 5, range + 1)
        // Tether anchored to this block instead of a pasture
        return object : PokemonPastureBlockEntity.Tethering(
            minRoamPos,
            maxRoamPos,
            entry.ownerId,
            entry.ownerName,
            entry.linkId,
            entry.pokemonId,
            entry.pcId,
            entityId,
            method_11016()
        ) {
            // Roaming is judged by method_19771 distance from this block against range, not by the
            // box above.
            override fun canRoamTo(pos: class_2338): Boolean =
                pos.method_19771(this@PokeLumberBlockEntity.method_11016(), range.toDouble())
        }
    }

    /**
     * Width rounds the box extent up, with a minimum of 1. Each direction is walked outward from
     * width + 2 blocks away for up to pokemonWanderRange + 1 steps, and the first position
     * makeSuitableY accepts is used.
     */
    private fun findVisibleSpawnPos(world: class_3218, entity: class_1297, role: SlotRole): class_2338? {
        val width = kotlin.math.ceil(entity.method_5829().method_17939()).toInt().coerceAtLeast(1)
        val horizontalDirections = preferredSpawnDirections(role)
        val maxRange = CobblemonWorkforceConfig.pokemonWanderRange

        for (direction in horizontalDirections) {
            val idealPos = method_11016().method_10079(direction, width + 1)
            var idealBox = entity.method_18377(class_4050.field_18076)
                .method_30757(idealPos.method_46558().method_1023(0.0, 0.5, 0.0))
            for (i in 0..maxRange) {
                // The box moves one block per step so it stays aligned with the position passed to
                // makeSuitableY.
                idealBox = idealBox.method_989(direction.method_10148().toDouble(), 0.0, direction.method_10165().toDouble())
                makeSuitableY(world, idealPos.method_10079(direction, i + 1), entity, idealBox)?.let { return it }
            }
        }

        return null
    }

    /**
     * Each role starts in a different direction, so the helpers tend to appear on different sides
     * of the block.
     */
    private fun preferredSpawnDirections(role: SlotRole): List<class_2350> = when (role) {
        SlotRole.FIGHTING -> listOf(class_2350.field_11043, class_2350.field_11034, class_2350.field_11039, class_2350.field_11035)
        SlotRole.NORMAL -> listOf(class_2350.field_11035, class_2350.field_11039, class_2350.field_11034, class_2350.field_11043)
        SlotRole.GRASS -> listOf(class_2350.field_11039, class_2350.field_11035, class_2350.field_11043, class_2350.field_11034)
    }

    /**
     * If the box tests true with method_39454, it is raised one block at a time until it tests
     * false, and the position above a safe floor is returned. Otherwise it is lowered until it
     * tests true, returning the block above that floor. Both searches stop after 15 steps.
     */
    private fun makeSuitableY(world: class_1937, pos: class_2338, entity: class_1297, box: class_238): class_2338? {
        if (world.method_39454(entity, box)) {
            for (i in 1 until 16) {
                val newBox = box.method_989(0.5, i.toDouble(), 0.5)
                if (!world.method_39454(entity, newBox)) {
                    val floorPos = pos.method_10069(0, i - 1, 0)
                    if (isSafeFloor(world, floorPos, entity)) return pos.method_10069(0, i, 0)
                }
            }
        } else {
            for (i in 1 until 16) {
                val newBox = box.method_989(0.5, -i.toDouble(), 0.5)
                if (world.method_39454(entity, newBox)) {
                    val floorPos = pos.method_10069(0, -i, 0)
                    if (isSafeFloor(world, floorPos, entity)) return pos.method_10069(0, -i + 1, 0)
                }
            }
        }
        return null
    }

    /**
     * A floor must not pass method_26215 and must pass one of the two entity-specific checks.
     */
    private fun isSafeFloor(world: class_1937, pos: class_2338, entity: class_1297): Boolean {
        val state = world.method_8320(pos)
        return !state.method_26215() && (state.method_26168(world, pos, entity) ||
            state.method_26169(world, pos, entity, class_2350.field_11036))
    }

    /**
     * Construction failures are logged and become null, so one failed spawn doesn't stop the tick.
     */
    private fun createPokemonEntity(world: class_3218, pokemon: Pokemon): PokemonEntity? {
        return runCatching {
            PokemonEntity(world, pokemon, CobblemonEntities.POKEMON).also {
                it.method_18382()
            }
        }.onFailure {
            Cobblemon.LOGGER.warn("Could not create visible Wood Assistant Pokemon entity", it)
        }.getOrNull()
    }

    private fun getPokemonEntity(pokemon: Pokemon): PokemonEntity? = pokemon.entity

    private fun getTethering(entity: class_1297): PokemonPastureBlockEntity.Tethering? =
        (entity as? PokemonEntity)?.tethering

    /**
     * Does nothing for entities that aren't PokemonEntity.
     */
    private fun setTethering(entity: class_1297, tethering: PokemonPastureBlockEntity.Tethering) {
        (entity as? PokemonEntity)?.tethering = tethering
    }
}
