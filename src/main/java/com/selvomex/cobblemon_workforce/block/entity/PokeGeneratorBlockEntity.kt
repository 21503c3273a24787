/*
 * Keeps a list of stored Pokemon entries for one generator block, each pointing at a Pokemon in a
 * PC by PC id and Pokemon uuid. Each entry gets a power value from its Pokemon's attack or special
 * attack. On the server, each tick turns the entries reported awake into stored energy, which
 * extractEnergy and PokeGeneratorEnergyOutput drain. Every change to the list runs
 * recalculateGeneration, then method_5431, then PokeGeneratorEnergyOutput.invalidate. Each entry's
 * generatorLinkId is written into the Pokemon's tetheringId so that the generator can recognise,
 * keep near the block, or release the one visible entity it spawns for the first entry.
 */
package com.selvomex.cobblemon_workforce.block.entity

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.PokeGeneratorBlock
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import com.selvomex.cobblemon_workforce.energy.PokeGeneratorEnergyOutput
import com.selvomex.cobblemon_workforce.pokemon.PokemonWorkforceStatus

import java.util.UUID

import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1937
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
 * Holds entries, energy and summary fields; server work happens in the companion tick, and state
 * is saved through method_11014/method_11007.
 */
class PokeGeneratorBlockEntity(
    pos: class_2338,
    state: class_2680,
) : class_2586(CobblemonWorkforceBlocks.POKE_GENERATOR_BLOCK_ENTITY, pos, state) {
    init {
        println("DEBUG: PokeGeneratorBlockEntity created at $pos")
    }

    /**
     * Raised only by upgradeSlots and by loading. Reads for capacity go through slotLimit, which
     * clamps it to the configured maximum.
     */
    var unlockedSlots = 1
        private set

    /**
     * Raised by generateEnergy up to MAX_ENERGY, lowered by extractEnergy, and saved under
     * "Energy".
     */
    var energyStored = 0
    /**
     * This and the three summary fields below are not saved; recalculateGeneration derives them
     * from storedPokemon after each load or change.
     */
    var generationRate = 0
        private set
    var pokemonName = ""
        private set
    var powerStatName = ""
        private set
    var powerStatValue = 0
        private set

    // Stores multiple stored Pokemon entries.
    private val storedPokemon = mutableListOf<StoredPokemon>()

    /**
     * The first entry is the one given a visible entity by ensureVisiblePokemon.
     */
    fun getPokemonId(): UUID? = storedPokemon.firstOrNull()?.pokemonId

    fun hasPokemon(): Boolean = storedPokemon.isNotEmpty()

    fun isOwner(player: class_3222): Boolean = storedPokemon.any { it.ownerId == player.method_5667() }

    /**
     * Example: unlockedSlots 4 with generatorMaxPokemon 3 gives 3; unlockedSlots 0 gives 1.
     */
    fun slotLimit(): Int =
        unlockedSlots.coerceIn(1, CobblemonWorkforceConfig.generatorMaxPokemon)

    fun canAddPokemon(): Boolean = storedPokemon.size < slotLimit()

    fun canUpgradeSlots(): Boolean = unlockedSlots < CobblemonWorkforceConfig.generatorMaxPokemon

    /**
     * Writes only the slot count, clamped the same way as slotLimit; loadUpgradeData reads it
     * back.
     */
    fun saveUpgradeData(): class_2487 {
        val tag = class_2487()
        tag.method_10569("UnlockedSlots", unlockedSlots.coerceIn(1, CobblemonWorkforceConfig.generatorMaxPokemon))
        return tag
    }

    fun loadUpgradeData(nbt: class_2487) {
        // A missing or non-positive value falls back to 1; a value of 5 with a maximum of 3
        // becomes 3.
        unlockedSlots = nbt.method_10550("UnlockedSlots").takeIf { it > 0 }?.coerceIn(1, CobblemonWorkforceConfig.generatorMaxPokemon) ?: 1
        method_5431()
    }

    fun upgradeSlots(): Boolean {
        // Each successful call adds exactly one slot and returns true; at the maximum it changes
        // nothing.
        if (!canUpgradeSlots()) return false
        unlockedSlots += 1
        method_5431()
        return true
    }

    fun addPokemon(
        player: class_3222,
        pokemon: Pokemon,
        pcId: UUID,
    ): Boolean {
        println("DEBUG: addPokemon called at ${method_11016()} for pokemon ${pokemon.uuid}, current stored count: ${storedPokemon.size}")

        // Rejected when the list is full or when this Pokemon uuid is already stored, so one
        // Pokemon never fills two slots.
        if (!canAddPokemon()) return false
        if (storedPokemon.any { it.pokemonId == pokemon.uuid }) return false
        val powerStat = powerStatFor(pokemon)
        // A fresh link id is made per add and stored on both the entry and the Pokemon, so later
        // checks match only entities tethered by this generator.
        val generatorLinkId = UUID.randomUUID()
        pokemon.tetheringId = generatorLinkId

        // The new entry is first, and so needs a visible entity, only when the list was empty
        // before.
        val wasEmpty = storedPokemon.isEmpty()
        storedPokemon.add(
            StoredPokemon(
                ownerId = player.method_5667(),
                pcId = pcId,
                pokemonId = pokemon.uuid,
                generatorLinkId = generatorLinkId,
                ownerName = player.method_7334().name,
                pokemonName = pokemon.getDisplayName().string,
                powerStatName = powerStat.name,
                powerStatValue = powerStat.value,
            ),
        )
        // Summary fields are refreshed before the block is flagged and the energy output is told
        // its state changed.
        recalculateGeneration()
        method_5431()
        PokeGeneratorEnergyOutput.invalidate(this)

        if (wasEmpty) ensureVisiblePokemon()
        return true
    }

    fun removePokemon(pokemonId: UUID): Boolean {
        val removed = storedPokemon.firstOrNull { it.pokemonId == pokemonId } ?: return false
        // Removing the first entry hands visibility to the next one, so only that case asks
        // ensureVisiblePokemon to act.
        val wasVisible = storedPokemon.firstOrNull()?.pokemonId == pokemonId
        // Release runs while the entry still exists, because it needs the entry's PC id, Pokemon
        // id and link id.
        releaseLinkedPokemon(removed)
        storedPokemon.remove(removed)
        recalculateGeneration()
        method_5431()
        PokeGeneratorEnergyOutput.invalidate(this)
        if (wasVisible) ensureVisiblePokemon()
        return true
    }

    fun clearPokemon() {
        // Iterates a copy and releases every entity before the list is emptied; nothing is left to
        // show, so ensureVisiblePokemon is not called.
        storedPokemon.toList().forEach { releaseLinkedPokemon(it) }
        storedPokemon.clear()
        recalculateGeneration()
        method_5431()
        PokeGeneratorEnergyOutput.invalidate(this)
    }

    fun ownsPokemon(
        player: class_3222,
        pokemonId: UUID,
    ): Boolean = storedPokemon.any { it.ownerId == player.method_5667() && it.pokemonId == pokemonId }

    fun storedPokemonIdsFor(player: class_3222): List<UUID> = storedPokemon.filter { it.ownerId == player.method_5667() }.map { it.pokemonId }

    /**
     * Example: stored 500 and maxExtract 200 returns 200 and leaves 300; with simulate true it
     * returns 200 and leaves 500.
     */
    fun extractEnergy(
        maxExtract: Int,
        simulate: Boolean,
    ): Int {
        if (maxExtract <= 0 || energyStored <= 0) return 0

        val extracted = minOf(energyStored, maxExtract)

        if (!simulate) {
            energyStored -= extracted
            method_5431()
        }

        return extracted
    }

    /**
     * Releases every entity and tether but keeps all entries, so the next tick may spawn the first
     * one again.
     */
    fun releaseLinkedPokemon() {
        storedPokemon.toList().forEach { releaseLinkedPokemon(it) }
    }

    /**
     * Returns quietly when there is no level, server, registry access or PC Pokemon. It discards
     * the entity and clears the Pokemon's tetheringId only when they still carry this entry's link
     * id, so a tether set by something else stays untouched.
     */
    private fun releaseLinkedPokemon(entry: StoredPokemon) {
        val level = field_11863 ?: return
        val server = level.method_8503() ?: return
        val registryAccess = server.method_30611() ?: return
        val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess).get(entry.pokemonId) ?: return
        val generatorLinkId = entry.generatorLinkId
        val entity = pokemon.entity?.takeIf { it.tethering?.tetheringId == generatorLinkId }
        entity?.method_31472()
        if (pokemon.tetheringId == generatorLinkId) {
            pokemon.tetheringId = null
        }
    }

    /**
     * Builds pasture list rows; entries whose Pokemon is no longer in the PC are left out.
     */
    fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        val server = field_11863?.method_8503()
        // Uses the server's registry access when the block has a level, otherwise the viewer's.
        val registryAccess = server?.method_30611() ?: viewer.method_56673()

        return storedPokemon
            .mapNotNull { entry ->
                val pokemon = Cobblemon.storage.getPC(entry.pcId, registryAccess).get(entry.pokemonId) ?: return@mapNotNull null
                val generatorLinkId = entry.generatorLinkId
                // Here "awake" means only that an entity tethered with this link exists; the tick
                // code uses PokemonWorkforceStatus.isAwake.
                val isAwake = pokemon.entity?.takeIf { it.tethering?.tetheringId == generatorLinkId } != null

                OpenPasturePacket.PasturePokemonDataDTO(
                    pokemon.uuid,
                    entry.ownerId,
                    pokemon.getDisplayName(),
                    null,
                    pokemon.species.resourceIdentifier,
                    pokemon.aspects,
                    pokemon.heldItem(),
                    pokemon.level,
                    isAwake,
                    emptySet(),
                )
            }
    }

    /**
     * Loads slots, energy and the "Pokemon" list of compound tags (type 10), then derives the
     * summary fields.
     */
    override fun method_11014(
        nbt: class_2487,
        registryLookup: class_7225.class_7874,
    ) {
        super.method_11014(nbt, registryLookup)
        unlockedSlots = nbt.method_10550("UnlockedSlots").takeIf { it > 0 } ?: 1
        energyStored = nbt.method_10550("Energy")

        storedPokemon.clear()
        val list = nbt.method_10554("Pokemon", 10)
        for (tag in list) {
            storedPokemon += StoredPokemon.fromNbt(tag as class_2487)
        }

        // Fallback for a single entry stored directly in the root tag.
        if (storedPokemon.isEmpty() &&
            nbt.method_25928("PokemonId") &&
            nbt.method_25928("OwnerId") &&
            nbt.method_25928("PcId")
        ) {
            // Lacks an owner name. If no link id was saved a random one is used, and it will not
            // match any tetheringId already on the Pokemon.
            storedPokemon +=
                StoredPokemon(
                    ownerId = nbt.method_25926("OwnerId"),
                    pcId = nbt.method_25926("PcId"),
                    pokemonId = nbt.method_25926("PokemonId"),
                    generatorLinkId = if (nbt.method_25928("GeneratorLinkId")) nbt.method_25926("GeneratorLinkId") else UUID.randomUUID(),
                    ownerName = "",
                    pokemonName = nbt.method_10558("PokemonName"),
                    powerStatName = nbt.method_10558("PowerStatName"),
                    powerStatValue = nbt.method_10550("PowerStatValue"),
                )
        }

        // Slots grow to fit the loaded entries, then are clamped. Example: 4 entries, 2 slots and
        // a maximum of 3 end with 3 slots and 4 entries, so canAddPokemon is false.
        if (storedPokemon.size > unlockedSlots) {
            unlockedSlots = storedPokemon.size
        }

        unlockedSlots = unlockedSlots.coerceIn(1, CobblemonWorkforceConfig.generatorMaxPokemon)
        recalculateGeneration()
    }

    /**
     * Saves slots, energy and the entry list; the summary fields are derived again on load.
     */
    override fun method_11007(
        nbt: class_2487,
        registryLookup: class_7225.class_7874,
    ) {
        super.method_11007(nbt, registryLookup)
        nbt.method_10569("UnlockedSlots", unlockedSlots)
        nbt.method_10569("Energy", energyStored)

        val list = class_2499()

        for (entry in storedPokemon) {
            list.add(entry.toNbt())
        }

        nbt.method_10566("Pokemon", list)
    }

    companion object {
        /**
         * Caps energyStored and also caps each entry's rate in generationRateFor.
         */
        const val MAX_ENERGY: Int = 100000
        /**
         * Speed passed to navigation when a wandering entity is sent back to the block.
         */
        private const val RETURN_SPEED = 0.35

        fun tick(
            level: class_1937,
            pos: class_2338,
            state: class_2680,
            blockEntity: PokeGeneratorBlockEntity,
        ) {
            // All generation, spawning and state changes run only on a server level.
            if (level !is class_3218) return

            if (level.method_8510() % 40 == 0L) {
                println("DEBUG: Ticking block entity at $pos, pokemon count: ${blockEntity.storedPokemon.size}, state ON: ${state.method_11654(PokeGeneratorBlock.ON)}")
            }

            // Order matters: the visible entity is kept up first, then energy is made, pushed out,
            // and the ON property is synced last.
            blockEntity.ensureVisiblePokemon()
            blockEntity.generateEnergy(level)
            PokeGeneratorEnergyOutput.pushEnergy(blockEntity)
            val hasAwakePokemon = blockEntity.storedPokemon.any { PokemonWorkforceStatus.isAwake(level, it.pcId, it.pokemonId) }
            // The block state is written only when ON differs from the awake check, using flag 3.
            if (state.method_11654(PokeGeneratorBlock.ON) != hasAwakePokemon) {
                println("DEBUG: Changing block state ON to $hasAwakePokemon at $pos")
                level.method_8652(pos, state.method_11657(PokeGeneratorBlock.ON, hasAwakePokemon), 3)
            }
        }

        /**
         * Uses base stats to choose which stat counts, with ties going to Attack. Example: base
         * Attack 80 and Sp. Attack 80 choose Attack.
         */
        private fun powerStatFor(pokemon: Pokemon): PowerStat {
            val attack = pokemon.form.baseStats[Stats.ATTACK] ?: 0
            val specialAttack = pokemon.form.baseStats[Stats.SPECIAL_ATTACK] ?: 0

            return if (specialAttack > attack) {
                calculatedPowerStat(pokemon, Stats.SPECIAL_ATTACK, "Sp. Attack", specialAttack)
            } else {
                calculatedPowerStat(pokemon, Stats.ATTACK, "Attack", attack)
            }
        }

        /**
         * Example with base 100, IV 31, EV 252, both config percents at 1 and level 50: IV bonus
         * 0.31, EV bonus 63 × 1 / 100 = 0.63, multiplier 1.0, giving 100 × 1.94 × 1.0 = 194.
         */
        private fun calculatedPowerStat(
            pokemon: Pokemon,
            stat: Stat,
            name: String,
            baseStat: Int,
        ): PowerStat {
            val iv = pokemon.ivs.getOrDefault(stat)
            val ev = pokemon.evs.getOrDefault(stat)

            val ivBonus = iv * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
            // ev / 4 is integer division, so EVs count in steps of four: 7 EVs count as 1 step.
            val evBonus = ev / 4 * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
            val levelMultiplier = levelMultiplier(pokemon.level)

            // Truncated toward zero and kept at least 1, so every stored Pokemon yields some
            // power.
            val generatedValue =
                (baseStat * (1.0 + ivBonus + evBonus) * levelMultiplier)
                    .toInt()
                    .coerceAtLeast(1)

            return PowerStat("$name Base Stat", generatedValue)
        }

        /**
         * Both branches equal level / 50 with level held to 1..100: level 25 gives 0.5, level 75
         * gives 1.5, and anything above 100 gives 2.0.
         */
        private fun levelMultiplier(level: Int): Double =
            if (level <= 50) {
                level.coerceAtLeast(1) / 50.0
            } else {
                1.0 + (level.coerceAtMost(100) - 50) / 50.0
            }

        /**
         * Each entry contributes at least 1 and at most MAX_ENERGY per tick.
         */
        private fun generationRateFor(statValue: Int): Int {
            return statValue.coerceIn(1, MAX_ENERGY)
        }
    }

    /**
     * Stats are refreshed first, so the rate follows level or EV changes. Only entries reported
     * awake count. Example: 99,900 stored plus a rate of 194 stops at 100,000.
     */
    private fun generateEnergy(world: class_3218) {
        refreshStoredPowerStats(world)

        val activeGenerationRate =
            storedPokemon
                .filter { PokemonWorkforceStatus.isAwake(world, it.pcId, it.pokemonId) }
                .sumOf { generationRateFor(it.powerStatValue) }

        // Returns early when nothing is awake or storage is full, so method_5431 is not called on
        // idle ticks.
        if (activeGenerationRate <= 0 || energyStored >= MAX_ENERGY) return

        energyStored = (energyStored + activeGenerationRate).coerceAtMost(MAX_ENERGY)
        method_5431()
    }

    /**
     * Re-reads each entry's Pokemon and replaces the entry by index with an updated copy when its
     * display name or power stat changed. Entries whose Pokemon is missing stay as they are.
     */
    private fun refreshStoredPowerStats(world: class_3218) {
        var changed = false
        for (index in storedPokemon.indices) {
            val entry = storedPokemon[index]
            val pokemon = Cobblemon.storage.getPC(entry.pcId, world.method_30349()).get(entry.pokemonId) ?: continue
            val powerStat = powerStatFor(pokemon)
            if (entry.pokemonName != pokemon.getDisplayName().string ||
                entry.powerStatName != powerStat.name ||
                entry.powerStatValue != powerStat.value
            ) {
                storedPokemon[index] =
                    entry.copy(
                        pokemonName = pokemon.getDisplayName().string,
                        powerStatName = powerStat.name,
                        powerStatValue = powerStat.value,
                    )
                changed = true
            }
        }
        // Summaries and the output are updated once per pass, and only if some entry changed.
        if (changed) {
            recalculateGeneration()
            PokeGeneratorEnergyOutput.invalidate(this)
            method_5431()
        }
    }

    /**
     * Only the first entry gets an entity. Its current entity counts only if alive and carrying
     * this link id; otherwise nearby entities tethered to the same Pokemon uuid are searched.
     */
    private fun ensureVisiblePokemon() {
        val world = field_11863 as? class_3218 ?: return
        val first = storedPokemon.firstOrNull() ?: return
        val pokemon = Cobblemon.storage.getPC(first.pcId, world.method_30349()).get(first.pokemonId) ?: return
        val generatorLinkId = first.generatorLinkId
        var entity: class_1297? = pokemon.entity?.takeIf { it.method_5805() && it.tethering?.tetheringId == generatorLinkId }

        if (entity == null) {
            val nearbyEntities =
                world.method_8390(
                    class_1297::class.java,
                    class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0),
                ) { it.tethering?.pokemonId == first.pokemonId }

            // The first match is kept and any further matches are discarded, so at most one copy
            // stays.
            if (nearbyEntities.isNotEmpty()) {
                entity = nearbyEntities.first()
                for (i in 1 until nearbyEntities.size) {
                    nearbyEntities[i].method_31472()
                }
            }
        }

        // With showPokemonOutside off, any found entity is removed and the tether is cleared only
        // if it is still this generator's.
        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            if (entity != null) {
                entity.method_31472()
                if (pokemon.tetheringId == generatorLinkId) {
                    pokemon.tetheringId = null
                }
            }
            return
        }

        if (entity != null) {
            keepCloseToGenerator(world, entity)
            return
        }

        // The tether id is set before spawning. If creating the entity or finding a position
        // fails, nothing spawns and the next tick tries again.
        pokemon.tetheringId = first.generatorLinkId
        val newEntity = createPokemonEntity(world, pokemon) ?: return
        val spawnPos = findVisibleSpawnPos(world, newEntity) ?: return
        newEntity.method_33574(spawnPos.method_46558().method_1023(0.0, 0.5, 0.0))

        // The tethering is attached only when method_8649 accepts the entity, using the id it has
        // after spawning.
        if (world.method_8649(newEntity)) {
            newEntity.tethering = createVisibleTethering(first, newEntity.method_5628())
            keepCloseToGenerator(world, newEntity)
        }
    }

    /**
     * Callers reach this only with a non-empty list, so first() is the visible entry. A missing
     * tethering, or one that points at another position, is replaced.
     */
    private fun keepCloseToGenerator(
        world: class_3218,
        entity: class_1297,
    ) {
        val tethering = entity.tethering
        if (tethering == null || tethering.pasturePos != method_11016()) {
            entity.tethering = createVisibleTethering(storedPokemon.first(), entity.method_5628())
        }

        val mob = entity as? class_1308 ?: return
        // Only mob entities are steered, and only every 20 ticks. Example: wander range 6 and
        // distance 9 send the mob back toward the block centre.
        if (world.method_8510() % 20 != 0L) return

        val maxRange = CobblemonWorkforceConfig.pokemonWanderRange

        if (mob.method_24515().method_19455(method_11016()) > maxRange) {
            mob.method_5942().method_6337(
                method_11016().method_10263() + 0.5,
                method_11016().method_10264().toDouble(),
                method_11016().method_10260() + 0.5,
                RETURN_SPEED,
            )
        }
    }

    /**
     * The box reaches wanderRange + 8 horizontally and -3 to +5 vertically; range 6 gives offsets
     * (-14,-3,-14) to (15,5,15).
     */
    private fun createVisibleTethering(
        entry: StoredPokemon,
        entityId: Int,
    ): PokemonPastureBlockEntity.Tethering {
        val wanderRange = CobblemonWorkforceConfig.pokemonWanderRange
        val tetherRange = wanderRange + 8

        val minPos = method_11016().method_10069(-tetherRange, -3, -tetherRange)
        val maxPos = method_11016().method_10069(tetherRange + 1, 5, tetherRange + 1)

        return object : PokemonPastureBlockEntity.Tethering(
            minPos,
            maxPos,
            entry.ownerId,
            entry.ownerName,
            entry.generatorLinkId,
            entry.pokemonId,
            entry.pcId,
            entityId,
            method_11016(),
        ) {
            // Narrows the box further: the entity may only roam to positions at distance 2 through
            // wanderRange from the block.
            override fun canRoamTo(pos: class_2338): Boolean {
                val dist = pos.method_19455(this@PokeGeneratorBlockEntity.method_11016())
                return super.canRoamTo(pos) && dist in 2..wanderRange
            }
        }
    }

    /**
     * Tries each direction in class_2350.class_2353.field_11062. It starts entityWidth + 1 blocks
     * out and moves outward one block per try, for wanderRange + 1 tries each, and returns the
     * first spot makeSuitableY accepts. A width of 0.6 rounds up to 1, so the start is 2 blocks
     * out.
     */
    private fun findVisibleSpawnPos(
        world: class_3218,
        entity: class_1297,
    ): class_2338? {
        val maxTries = CobblemonWorkforceConfig.pokemonWanderRange
        val entityWidth = entity.method_5829().method_17939().let { kotlin.math.ceil(it).toInt().coerceAtLeast(1) }
        val directions = class_2350.class_2353.field_11062.toList()

        for (direction in directions) {
            val idealPlace = method_11016().method_10079(direction, entityWidth + 1)
            var boundingBox =
                entity
                    .method_18377(class_4050.field_18076)
                    .method_30757(idealPlace.method_46558().method_1023(0.0, 0.5, 0.0))

            for (i in 0..maxTries) {
                // The box and relative move together, so on try i both sit i + 1 blocks past
                // idealPlace.
                boundingBox = boundingBox.method_989(direction.method_10148().toDouble(), 0.0, direction.method_10165().toDouble())
                val relative = idealPlace.method_10079(direction, i + 1)
                val fixedPosition = makeSuitableY(world, relative, entity, boundingBox)
                if (fixedPosition != null) return fixedPosition
            }
        }

        Cobblemon.LOGGER.warn("Could not find a safe visible spawn position for Poke Power Generator at {}", method_11016())
        return null
    }

    /**
     * If method_39454 holds for the box, the search climbs 1 to 15 blocks for the first height
     * where it stops holding over a safe floor. Otherwise it descends for the first height where
     * it holds, returning the block above the safe floor found there. Each tested box is also
     * moved by 0.5 in x and z.
     */
    private fun makeSuitableY(
        world: class_1937,
        pos: class_2338,
        entity: class_1297,
        boundingBox: class_238,
    ): class_2338? {
        if (world.method_39454(entity, boundingBox)) {
            val maxHeight = 16
            for (i in 1..<maxHeight) {
                val newBox = boundingBox.method_989(0.5, i.toDouble(), 0.5)
                if (!world.method_39454(entity, newBox)) {
                    val floor = pos.method_10069(0, i - 1, 0)
                    if (isSafeFloor(world, floor, entity)) {
                        return pos.method_10069(0, i, 0)
                    }
                }
            }
        } else {
            val maxHeight = 16
            for (i in 1..<maxHeight) {
                val newBox = boundingBox.method_989(0.5, -i.toDouble(), 0.5)
                if (world.method_39454(entity, newBox)) {
                    val floor = pos.method_10069(0, -i, 0)
                    if (isSafeFloor(world, floor, entity)) {
                        return pos.method_10069(0, -i + 1, 0)
                    }
                }
            }
        }
        return null
    }

    /**
     * A floor must be non-empty (method_26215 false) and pass at least one of the two state
     * checks.
     */
    private fun isSafeFloor(
        world: class_1937,
        pos: class_2338,
        entity: class_1297,
    ): Boolean {
        val state = world.method_8320(pos)
        return !state.method_26215() &&
            (state.method_26168(world, pos, entity) || state.method_26169(world, pos, entity, class_2350.field_11036))
    }

    /**
     * Any throwable from construction is logged and turned into null, so one bad Pokemon does not
     * stop the tick.
     */
    private fun createPokemonEntity(
        world: class_3218,
        pokemon: Pokemon,
    ): PokemonEntity? =
        try {
            PokemonEntity(world, pokemon, CobblemonEntities.POKEMON).also {
                it.method_18382()
            }
        } catch (throwable: Throwable) {
            Cobblemon.LOGGER.warn("Could not create visible Poke Power Generator Pokemon entity", throwable)
            null
        }

    /**
     * Counts every entry whether awake or not. Example: entries of 194 and 120 give a rate of 314,
     * the name "2 Pokemon", the combined stat label and a value of 314.
     */
    private fun recalculateGeneration() {
        generationRate = storedPokemon.sumOf { generationRateFor(it.powerStatValue) }

        pokemonName =
            when (storedPokemon.size) {
                0 -> ""
                1 -> storedPokemon.first().pokemonName
                else -> "${storedPokemon.size} Pokemon"
            }

        powerStatName =
            when (storedPokemon.size) {
                0 -> ""
                1 -> storedPokemon.first().powerStatName
                else -> "Combined Attack/Sp. Attack"
            }

        powerStatValue = storedPokemon.sumOf { it.powerStatValue }
    }

    /**
     * Reading gives null for non-Pokemon entities, and writing to them does nothing.
     */
    private var class_1297.tethering: PokemonPastureBlockEntity.Tethering?
        get() = (this as? PokemonEntity)?.tethering
        set(value) {
            (this as? PokemonEntity)?.tethering = value
        }

    data class PowerStat(
        val name: String,
        val value: Int,
    )

    /**
     * An immutable entry; refreshStoredPowerStats swaps in copies instead of changing fields.
     */
    data class StoredPokemon(
        val ownerId: UUID,
        val pcId: UUID,
        val pokemonId: UUID,
        val generatorLinkId: UUID,
        val ownerName: String,
        val pokemonName: String,
        val powerStatName: String,
        val powerStatValue: Int,
    ) {
        /**
         * Uses the same keys that fromNbt reads; the older root-tag fallback in method_11014
         * shares all of them except OwnerName.
         */
        fun toNbt(): class_2487 {
            val tag = class_2487()
            tag.method_25927("OwnerId", ownerId)
            tag.method_25927("PcId", pcId)
            tag.method_25927("PokemonId", pokemonId)
            tag.method_25927("GeneratorLinkId", generatorLinkId)
            tag.method_10582("OwnerName", ownerName)
            tag.method_10582("PokemonName", pokemonName)
            tag.method_10582("PowerStatName", powerStatName)
            tag.method_10569("PowerStatValue", powerStatValue)
            return tag
        }

        companion object {
            fun fromNbt(nbt: class_2487): StoredPokemon =
                StoredPokemon(
                    ownerId = nbt.method_25926("OwnerId"),
                    pcId = nbt.method_25926("PcId"),
                    pokemonId = nbt.method_25926("PokemonId"),
                    generatorLinkId = nbt.method_25926("GeneratorLinkId"),
                    ownerName = nbt.method_10558("OwnerName"),
                    pokemonName = nbt.method_10558("PokemonName"),
                    powerStatName = nbt.method_10558("PowerStatName"),
                    powerStatValue = nbt.method_10550("PowerStatValue"),
                )
        }
    }
}
