/*
 * Runs a block that holds one Fire-type Pokemon and, while that Pokemon is awake, keeps
 * neighbouring furnace block entities burning without fuel and pushes their cooking progress
 * forward. Adding a Pokemon records a StoredPokemon snapshot and stamps a fresh link id on the
 * Pokemon as its tetheringId. That link id ties together the world entity, the PC copy and this
 * block, and every later lookup checks it. On a server level the companion tick first runs
 * tickFurnace, which refreshes the visible tethered entity and then heats and boosts furnaces, and
 * afterwards syncs the block's ON property with whether an awake Pokemon is present. A two-slot
 * item list is saved and loaded with the entity, but the sided-access methods expose none of it.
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
import com.selvomex.cobblemon_workforce.mixin.AbstractFurnaceBlockEntityAccessor
import com.selvomex.cobblemon_workforce.pokemon.PokemonWorkforceStatus
import java.util.UUID
import kotlin.math.ceil
import net.minecraft.class_1262
import net.minecraft.class_1278
import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2363
import net.minecraft.class_238
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2609
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_4050
import net.minecraft.class_7225

/**
 * One instance per placed block; the pasture-host side manages at most one Pokemon and the
 * inventory side keeps two stacks.
 */
class PokeFurnaceBlockEntity(
    pos: class_2338,
    state: class_2680
) : class_2586(CobblemonWorkforceBlocks.POKE_FURNACE_BLOCK_ENTITY, pos, state),
    class_1278, WorkforcePastureHost {
    override val pastureDisplayName = "Poke Furnace"
    override val wrongTypeMessage = "Only Fire-type Pokemon can heat this furnace."

    /**
     * Matches the single storedPokemon field; canAddPokemon refuses once it is set.
     */
    override fun slotLimit(): Int = 1

    override fun onPasturedMessage(pokemon: Pokemon): String = "${pokemon.getDisplayName().string} is now heating this furnace."

    /**
     * Snapshot of the working Pokemon; null means the block is idle, and tickFurnace then resets
     * both progress counters every tick.
     */
    private var storedPokemon: StoredPokemon? = null
    /**
     * Fixed two-element list indexed by INPUT_SLOT and OUTPUT_SLOT; entries are only replaced,
     * never added or removed, so index access stays in range.
     */
    private val items = mutableListOf(class_1799.field_8037, class_1799.field_8037)

    private var cookProgress = 0
    /**
     * Fractional carry of extra cooking ticks. After each boost step it lies in [0, 1), and it is
     * cleared whenever no furnace gets heated or the Pokemon is missing or not awake.
     */
    private var boostProgress = 0.0

    override fun isOwner(player: class_3222): Boolean = storedPokemon?.ownerId == player.method_5667()

    override fun canAddPokemon(): Boolean = storedPokemon == null

    /**
     * Any of the Pokemon's types being Fire is enough, so dual types that include Fire qualify.
     */
    override fun accepts(pokemon: Pokemon): Boolean {
        return pokemon.types.any { it == ElementalTypes.FIRE }
    }

    /**
     * The random link id goes both onto the Pokemon and into the snapshot, so an entity tethered
     * by another block is never mistaken for this one. Level and power are captured here and not
     * recomputed while the Pokemon stays, so levelling it up changes nothing until it is removed
     * and added again.
     */
    override fun addPokemon(player: class_3222, pokemon: Pokemon, pcId: UUID): Boolean {
        if (!canAddPokemon() || !accepts(pokemon)) return false

        val linkId = UUID.randomUUID()
        pokemon.tetheringId = linkId
        storedPokemon = StoredPokemon(
            ownerId = player.method_5667(),
            pcId = pcId,
            pokemonId = pokemon.uuid,
            linkId = linkId,
            ownerName = player.method_7334().name,
            pokemonName = pokemon.getDisplayName().string,
            level = pokemon.level,
            power = furnacePowerFor(pokemon)
        )
        method_5431()
        // Requires storedPokemon to be set already; it attaches or spawns the world entity right
        // away instead of waiting for the next tick.
        ensureVisiblePokemon()
        return true
    }

    /**
     * Only the stored Pokemon's id matches. The link is released before the snapshot is cleared,
     * because releaseLinkedPokemon reads the pcId and linkId from it. Clearing storedPokemon also
     * makes the following ensureVisiblePokemon call return at once.
     */
    override fun removePokemon(pokemonId: UUID): Boolean {
        val stored = storedPokemon ?: return false
        if (stored.pokemonId != pokemonId) return false
        releaseLinkedPokemon(stored)
        storedPokemon = null
        cookProgress = 0
        method_5431()
        ensureVisiblePokemon()
        return true
    }

    override fun ownsPokemon(player: class_3222, pokemonId: UUID): Boolean {
        val stored = storedPokemon ?: return false
        return stored.ownerId == player.method_5667() && stored.pokemonId == pokemonId
    }

    override fun storedPokemonIdsFor(player: class_3222): List<UUID> {
        val stored = storedPokemon ?: return emptyList()
        return if (stored.ownerId == player.method_5667()) listOf(stored.pokemonId) else emptyList()
    }

    /**
     * Releases the entity and link but, unlike removePokemon, leaves the snapshot in place.
     */
    fun releaseLinkedPokemon() {
        val stored = storedPokemon ?: return
        releaseLinkedPokemon(stored)
    }

    /**
     * Each lookup returns quietly on null: no level, no server, no registry access, or the Pokemon
     * no longer in that PC. Both the entity discard and the tetheringId reset happen only when
     * they still carry this block's linkId, so a Pokemon since linked elsewhere is left alone.
     */
    private fun releaseLinkedPokemon(stored: StoredPokemon) {
        val level = field_11863 ?: return
        val server = level.method_8503() ?: return
        val registryAccess = server.method_30611() ?: return
        val pc = Cobblemon.storage.getPC(stored.pcId, registryAccess)
        val pokemon = pc.get(stored.pokemonId) ?: return
        getPokemonEntity(pokemon)?.takeIf { getTethering(it)?.tetheringId == stored.linkId }?.method_31472()
        if (pokemon.tetheringId == stored.linkId) {
            pokemon.tetheringId = null
        }
    }

    /**
     * Builds the single entry the pasture screen lists. When the block has no level or server, the
     * viewer's registry access is used instead. The boolean passed is true only when an entity
     * tethered with this link id currently exists.
     */
    override fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        val stored = storedPokemon ?: return emptyList()
        val level = field_11863
        val registryAccess = level?.method_8503()?.method_30611() ?: viewer.method_56673()
        val pc = Cobblemon.storage.getPC(stored.pcId, registryAccess)
        val pokemon = pc.get(stored.pokemonId) ?: return emptyList()
        val entity = getPokemonEntity(pokemon)?.takeIf { getTethering(it)?.tetheringId == stored.linkId }
        return listOf(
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
                emptySet()
            )
        )
    }

    fun insertInputFromPlayer(stack: class_1799): Int {
        return 0
    }

    /**
     * Drops copies of the non-empty stacks, then empties both slots so the same items cannot be
     * dropped twice.
     */
    fun dropInventory(world: class_3218, pos: class_2338) {
        items.filterNot { it.method_7960() }.forEach { class_2248.method_9577(world, pos, it.method_7972()) }
        items[INPUT_SLOT] = class_1799.field_8037
        items[OUTPUT_SLOT] = class_1799.field_8037
        method_5431()
    }

    /**
     * Works on a copy, so the slot is untouched and false is returned when the insert call reports
     * failure.
     */
    fun extractOutputToPlayer(player: class_1657): Boolean {
        val output = items[OUTPUT_SLOT]
        if (output.method_7960()) return false
        val moving = output.method_7972()
        // Whatever did not fit in the inventory stays in the output slot.
        if (!player.method_31548().method_7394(moving)) return false
        items[OUTPUT_SLOT] = moving
        method_5431()
        return true
    }

    /**
     * An absent Pokemon compound reads back as an empty one, so a block saved without a Pokemon
     * loads with storedPokemon null.
     */
    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        val pokemonTag = nbt.method_10562("Pokemon")
        storedPokemon = if (!pokemonTag.method_33133()) StoredPokemon.fromNbt(pokemonTag) else null
        items[INPUT_SLOT] = class_1799.method_57359(registryLookup, nbt.method_10562("Input"))
        items[OUTPUT_SLOT] = class_1799.method_57359(registryLookup, nbt.method_10562("Output"))
        cookProgress = nbt.method_10550("CookProgress")
        boostProgress = nbt.method_10574("BoostProgress")
    }

    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        // The Pokemon tag is written only when a Pokemon is stored, which is what the read side's
        // empty check relies on.
        storedPokemon?.let { nbt.method_10566("Pokemon", it.toNbt()) }
        nbt.method_10566("Input", items[INPUT_SLOT].method_57375(registryLookup))
        nbt.method_10566("Output", items[OUTPUT_SLOT].method_57375(registryLookup))
        nbt.method_10569("CookProgress", cookProgress)
        nbt.method_10549("BoostProgress", boostProgress)
    }

    /**
     * Reports zero slots, so generic access through this size sees nothing even though items holds
     * two entries.
     */
    override fun method_5439(): Int = 0

    override fun method_5442(): Boolean = items.all { it.method_7960() }

    /**
     * getOrElse turns out-of-range slots into the empty stack instead of throwing.
     */
    override fun method_5438(slot: Int): class_1799 = items.getOrElse(slot) { class_1799.field_8037 }

    /**
     * Splitting is delegated to class_1262.method_5430; the entity is marked changed only when
     * something was actually taken.
     */
    override fun method_5434(slot: Int, amount: Int): class_1799 {
        val removed = class_1262.method_5430(items, slot, amount)
        if (!removed.method_7960()) method_5431()
        return removed
    }

    override fun method_5441(slot: Int): class_1799 = class_1262.method_5428(items, slot)

    /**
     * Out-of-range slots are ignored. The stack is stored before it is trimmed to method_5444, and
     * since the list holds that same reference, the stored entry carries the trimmed count.
     */
    override fun method_5447(slot: Int, stack: class_1799) {
        if (slot !in 0 until SLOT_COUNT) return
        items[slot] = stack
        if (stack.method_7947() > method_5444()) stack.method_7939(method_5444())
        method_5431()
    }

    /**
     * Usable only while this object is still the block entity at its own position; the distance
     * check against 64.0 is measured from the block's centre (+0.5 on each axis).
     */
    override fun method_5443(player: class_1657): Boolean {
        return field_11863?.method_8321(method_11016()) == this &&
            player.method_5649(
                method_11016().method_10263() + 0.5,
                method_11016().method_10264() + 0.5,
                method_11016().method_10260() + 0.5
            ) <= 64.0
    }

    override fun method_5448() {
        items[INPUT_SLOT] = class_1799.field_8037
        items[OUTPUT_SLOT] = class_1799.field_8037
        method_5431()
    }

    /**
     * No face exposes any slot, and every insert and extract check below refuses, so automation
     * cannot move items in or out.
     */
    override fun method_5494(side: class_2350): IntArray = IntArray(0)

    override fun method_5437(slot: Int, stack: class_1799): Boolean = false

    override fun method_5492(slot: Int, stack: class_1799, direction: class_2350?): Boolean = false

    override fun method_5493(slot: Int, stack: class_1799, direction: class_2350): Boolean = false

    /**
     * The visible entity is refreshed before the awake check, so a sleeping Pokemon still stays
     * tethered and nearby. Both counters reset whenever there is no Pokemon or it is not awake, so
     * no carried fraction survives a pause.
     */
    private fun tickFurnace(level: class_3218) {
        val pokemon = storedPokemon ?: run {
            cookProgress = 0
            boostProgress = 0.0
            return
        }

        ensureVisiblePokemon()
        if (!PokemonWorkforceStatus.isAwake(level, pokemon.pcId, pokemon.pokemonId)) {
            cookProgress = 0
            boostProgress = 0.0
            return
        }

        val boosted = boostAdjacentFurnaces(level, pokemon)

        cookProgress = 0
        // Only a tick that heated at least one furnace marks this entity changed, which persists
        // the new boostProgress carry.
        if (boosted) method_5431()
    }

    private fun boostAdjacentFurnaces(level: class_3218, pokemon: StoredPokemon): Boolean {
        val furnaces = adjacentFurnaces(level)
        if (furnaces.isEmpty()) {
            boostProgress = 0.0
            return false
        }

        // Every furnace with input is heated before the extra-tick check, so furnaces keep burning
        // even on ticks that add no extra progress.
        val heatedFurnaces = furnaces.filter { heatFurnace(level, it) }
        if (heatedFurnaces.isEmpty()) {
            boostProgress = 0.0
            return false
        }

        // Fractional extra ticks carry over to the next tick
        boostProgress += speedMultiplierFor(pokemon) - 1.0
        // Example: at level 50 with power 100 the multiplier is 4.0, so 3.0 is added and 3 extra
        // ticks apply every tick; at level 1 the multiplier is 1.25, so 0.25 accumulates and one
        // extra tick lands every fourth tick.
        val extraTicks = boostProgress.toInt()
        boostProgress -= extraTicks

        // Still true with zero extra ticks, because the heated furnaces were changed anyway.
        if (extraTicks <= 0) return true

        heatedFurnaces
            .filter { furnace -> canBoost(furnace) }
            .forEach { furnace ->
                val accessor = furnace as AbstractFurnaceBlockEntityAccessor
                val total = accessor.`cobblemon_workforce$getCookingTotalTime`()
                val current = accessor.`cobblemon_workforce$getCookingProgress`()
                // Capped at total - 1 so the boost itself never reaches the total; the last step
                // is left to the furnace's own processing. Example: total 200, current 198, 5
                // extra ticks gives 199.
                accessor.`cobblemon_workforce$setCookingProgress`((current + extraTicks).coerceAtMost(total - 1))
                furnace.method_5431()
            }
        return true
    }

    /**
     * Checks the neighbour in every direction of this block and of the block above it; distinct
     * keeps any block entity from being heated or boosted twice in one tick.
     */
    private fun adjacentFurnaces(level: class_3218): List<class_2609> {
        return sequence {
            listOf(method_11016(), method_11016().method_10084()).forEach { base ->
                class_2350.values().forEach { direction ->
                    (level.method_8321(base.method_10093(direction)) as? class_2609)?.let { yield(it) }
                }
            }
        }.distinct().toList()
    }

    /**
     * Only furnaces whose slot 0 holds something are heated. Lit time and lit duration are
     * rewritten to FUEL_FREE_HEAT_TICKS on every tick the Pokemon works, so the furnace keeps
     * burning only while the refresh continues.
     */
    private fun heatFurnace(level: class_3218, furnace: class_2609): Boolean {
        val input = furnace.method_5438(0)
        if (input.method_7960()) return false

        val accessor = furnace as AbstractFurnaceBlockEntityAccessor

        // Keeps the furnace burning without consuming fuel
        accessor.`cobblemon_workforce$setLitTime`(FUEL_FREE_HEAT_TICKS)
        accessor.`cobblemon_workforce$setLitDuration`(FUEL_FREE_HEAT_TICKS)

        val state = furnace.method_11010()
        // The property is written only if the state has it and it is currently false, which avoids
        // a block update every tick; flag 2 passes the change to clients without neighbour
        // updates.
        if (state.method_28498(class_2363.field_11105) && !state.method_11654(class_2363.field_11105)) {
            level.method_8652(furnace.method_11016(), state.method_11657(class_2363.field_11105, true), 2)
        }

        furnace.method_5431()
        return true
    }

    /**
     * Requires the furnace to be lit, a cooking total above 1, and progress already started (at
     * least 1) but below the total. Progress 0 is skipped, so the boost only speeds an item the
     * furnace has already begun.
     */
    private fun canBoost(furnace: class_2609): Boolean {
        val accessor = furnace as AbstractFurnaceBlockEntityAccessor
        val total = accessor.`cobblemon_workforce$getCookingTotalTime`()
        val progress = accessor.`cobblemon_workforce$getCookingProgress`()
        return accessor.`cobblemon_workforce$getLitTime`() > 0 && total > 1 && progress in 1 until total
    }

    /**
     * The level curve runs linearly from 1.25 at level 1 to 4.0 at level 50, then to 8.0 at level
     * 100. Power is divided by 100 and clamped, so power 60 gives 0.85 and power 200 gives 1.3.
     * Example: level 100 with power 200 gives 8.0 * 1.3 = 10.4.
     */
    private fun speedMultiplierFor(pokemon: StoredPokemon): Double {
        val level = pokemon.level.coerceIn(1, 100)
        val levelMultiplier = if (level <= 50) {
            1.25 + ((level - 1) * 2.75 / 49.0)
        } else {
            4.0 + ((level - 50) * 4.0 / 50.0)
        }
        val statMultiplier = (pokemon.power / 100.0).coerceIn(0.85, 1.3)
        return (levelMultiplier * statMultiplier).coerceAtLeast(1.0)
    }

    /**
     * Returns on client levels and when no Pokemon is stored.
     */
    private fun ensureVisiblePokemon() {
        val level = field_11863 as? class_3218 ?: return
        val stored = storedPokemon ?: return
        ensureVisiblePokemon(level, stored)
    }

    /**
     * First trusts the Pokemon's own entity reference, if that entity is alive and carries this
     * link id. Otherwise it searches a box reaching pokemonWanderRange + 10 around the block for
     * entities whose tethering names this Pokemon, and discards all but the first match so at most
     * one copy remains.
     */
    private fun ensureVisiblePokemon(level: class_3218, stored: StoredPokemon) {
        val pc = Cobblemon.storage.getPC(stored.pcId, level.method_30349())
        val pokemon = pc.get(stored.pokemonId) ?: return
        var entity: class_1297? = getPokemonEntity(pokemon)?.takeIf {
            it.method_5805() && getTethering(it)?.tetheringId == stored.linkId
        }

        if (entity == null) {
            entity = level.method_8390(
                class_1297::class.java,
                class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0)
            ) { candidate ->
                getTethering(candidate)?.pokemonId == stored.pokemonId
            }.also { matches ->
                matches.drop(1).forEach { duplicate -> duplicate.method_31472() }
            }.firstOrNull()
        }

        // With showPokemonOutside off, any entity found is discarded and the link cleared, but
        // storedPokemon stays; boosting does not depend on the entity.
        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            entity?.method_31472()
            if (pokemon.tetheringId == stored.linkId) pokemon.tetheringId = null
            return
        }

        if (entity != null) {
            keepTethered(entity, stored)
            keepNearFurnace(level, entity)
            return
        }

        // tetheringId is set before the entity is built. If creation, placement or spawning fails,
        // it stays set, entity stays null, and the next call tries again.
        pokemon.tetheringId = stored.linkId
        val visibleEntity = createPokemonEntity(level, pokemon) ?: return
        val spawnPos = findVisibleSpawnPos(level, visibleEntity) ?: return
        visibleEntity.method_33574(spawnPos.method_46558().method_1023(0.0, 0.5, 0.0))
        if (!level.method_8649(visibleEntity)) return

        // The tethering carries the entity's numeric id from method_5628 and is attached only
        // after spawning succeeded.
        setTethering(visibleEntity, createVisibleTethering(stored, visibleEntity.method_5628()))
        keepTethered(visibleEntity, stored)
        keepNearFurnace(level, visibleEntity)
    }

    /**
     * Acts only for mob entities, once every 20 game ticks, and only when the mob is farther than
     * pokemonWanderRange from the block; it then steers the mob back toward the block at
     * RETURN_SPEED.
     */
    private fun keepNearFurnace(level: class_3218, entity: class_1297) {
        val mob = entity as? class_1308 ?: return
        if (level.method_8510() % 20L != 0L) return
        if (mob.method_24515().method_19455(method_11016()) <= CobblemonWorkforceConfig.pokemonWanderRange) return
        mob.method_5942().method_6337(
            method_11016().method_10263() + 0.5,
            method_11016().method_10264().toDouble(),
            method_11016().method_10260() + 0.5,
            RETURN_SPEED
        )
    }

    /**
     * Replaces the tethering when it is missing, points at another pasture position, or carries a
     * different link id, for example an entity found by the area search that still holds a
     * tethering from an earlier link.
     */
    private fun keepTethered(entity: class_1297, stored: StoredPokemon) {
        val tethering = getTethering(entity)
        if (tethering == null ||
            tethering.pasturePos != method_11016() ||
            tethering.tetheringId != stored.linkId
        ) {
            setTethering(entity, createVisibleTethering(stored, entity.method_5628()))
        }
    }

    /**
     * The tethering box reaches wanderRange + 8 from the block on x and z, and from 3 below to 5
     * above; with a wander range of 6 the x and z corners sit at -14 and +15.
     */
    private fun createVisibleTethering(
        stored: StoredPokemon,
        entityId: Int
    ): PokemonPastureBlockEntity.Tethering {
        val wanderRange = CobblemonWorkforceConfig.pokemonWanderRange
        val horizontalRange = wanderRange + 8
        val verticalRange = 3
        return object : PokemonPastureBlockEntity.Tethering(
            method_11016().method_10069(-horizontalRange, -verticalRange, -horizontalRange),
            method_11016().method_10069(horizontalRange + 1, verticalRange + 2, horizontalRange + 1),
            stored.ownerId,
            stored.ownerName,
            stored.linkId,
            stored.pokemonId,
            stored.pcId,
            entityId,
            method_11016()
        ) {
            // Keeps the Pokemon off the furnace itself and within the wander range
            override fun canRoamTo(pos: class_2338): Boolean {
                // Besides the block itself, distance 1 is also refused, so the Pokemon never
                // stands on the furnace or right next to it.
                val distance = pos.method_19455(this@PokeFurnaceBlockEntity.method_11016())
                return super.canRoamTo(pos) &&
                    distance in 2..wanderRange
            }
        }
    }

    private fun findVisibleSpawnPos(level: class_3218, entity: class_1297): class_2338? {
        // The box's extent is rounded up to whole blocks (minimum 1), and the search starts one
        // ring beyond that, so a small entity starts 2 blocks out.
        val clearance = ceil(entity.method_5829().method_17939()).toInt().coerceAtLeast(1)
        val firstRing = clearance + 1
        val directions = class_2350.class_2353.field_11062.toList()

        for (direction in directions) {
            val idealPos = method_11016().method_10079(direction, firstRing)
            var box = entity.method_18377(class_4050.field_18076)
                .method_30757(idealPos.method_46558().method_1023(0.0, 0.5, 0.0))
            // Walks outward up to pokemonWanderRange + 1 steps in each direction in list order;
            // the box is moved before the first check, so both box and candidatePos start one step
            // past idealPos and advance together. The first spot makeSuitableY accepts wins.
            repeat(CobblemonWorkforceConfig.pokemonWanderRange + 1) { i ->
                box = box.method_989(direction.method_10148().toDouble(), 0.0, direction.method_10165().toDouble())
                val candidatePos = idealPos.method_10079(direction, i + 1)
                val adjusted = makeSuitableY(level, candidatePos, entity, box)
                if (adjusted != null) {
                    return adjusted
                }
            }
        }
        return null
    }

    /**
     * The probe boxes are shifted 0.5 on x and z from box, and the search reaches at most 15
     * blocks up or down before giving up with null.
     */
    private fun makeSuitableY(
        level: class_1937,
        pos: class_2338,
        entity: class_1297,
        box: class_238
    ): class_2338? {
        // When method_39454 is true for the box, the search climbs to the first raised box for
        // which it is false. Example: at i = 3 the floor is pos + 2 and pos + 3 is returned,
        // provided that floor is safe.
        if (level.method_39454(entity, box)) {
            for (i in 1..15) {
                if (!level.method_39454(entity, box.method_989(0.5, i.toDouble(), 0.5))) {
                    val floor = pos.method_10069(0, i - 1, 0)
                    if (isSafeFloor(level, floor, entity)) {
                        return pos.method_10069(0, i, 0)
                    }
                }
            }
        } else {
            // When the box starts out false, the search descends to boxes for which it turns true
            // and uses that block as the floor. Example: at i = 2 the floor is pos - 2 and pos - 1
            // is returned.
            for (i in 1..15) {
                if (level.method_39454(entity, box.method_989(0.5, -i.toDouble(), 0.5))) {
                    val floor = pos.method_10069(0, -i, 0)
                    if (isSafeFloor(level, floor, entity)) {
                        return pos.method_10069(0, -i + 1, 0)
                    }
                }
            }
        }
        return null
    }

    private fun isSafeFloor(level: class_1937, pos: class_2338, entity: class_1297): Boolean {
        val state = level.method_8320(pos)
        // A floor must not pass method_26215 and must satisfy at least one of the two shape
        // checks; the second check is asked for the field_11036 face.
        return !state.method_26215() &&
            (state.method_26168(level, pos, entity) || state.method_26169(level, pos, entity, class_2350.field_11036))
    }

    private fun createPokemonEntity(level: class_3218, pokemon: Pokemon): PokemonEntity? {
        // A construction failure is logged and turned into null, so ensureVisiblePokemon simply
        // tries again on a later call.
        return runCatching {
            PokemonEntity(level, pokemon, CobblemonEntities.POKEMON).apply {
                method_18382()
            }
        }.onFailure {
            Cobblemon.LOGGER.warn("Could not create visible Poke Furnace Pokemon entity", it)
        }.getOrNull()
    }

    private fun getPokemonEntity(pokemon: Pokemon): PokemonEntity? {
        return pokemon.entity
    }

    private fun getTethering(entity: class_1297): PokemonPastureBlockEntity.Tethering? {
        return (entity as? PokemonEntity)?.tethering
    }

    private fun setTethering(entity: class_1297, tethering: PokemonPastureBlockEntity.Tethering?) {
        (entity as? PokemonEntity)?.tethering = tethering
    }

    /**
     * Takes the stronger of Attack and Special Attack, so physical and special attackers are rated
     * alike.
     */
    private fun furnacePowerFor(pokemon: Pokemon): Int {
        val attack = calculatedPower(pokemon, Stats.ATTACK)
        val specialAttack = calculatedPower(pokemon, Stats.SPECIAL_ATTACK)
        return maxOf(attack, specialAttack)
    }

    /**
     * Example: base 100 at level 50 with no IV or EV bonus gives 100. Level 25 halves that to 50,
     * and level 100 doubles it to 200. EVs count only in whole steps of 4, so 7 EVs give a single
     * step. A missing base stat gives 0, which is raised to 1.
     */
    private fun calculatedPower(pokemon: Pokemon, stat: Stat): Int {
        val base = pokemon.form.baseStats[stat] ?: 0
        val iv = pokemon.ivs.getOrDefault(stat)
        val ev = pokemon.evs.getOrDefault(stat)
        val ivBonus = iv * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
        val evBonus = (ev / 4) * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
        val levelMultiplier = if (pokemon.level <= 50) {
            pokemon.level.coerceAtLeast(1) / 50.0
        } else {
            1.0 + ((pokemon.level.coerceAtMost(100) - 50) / 50.0)
        }
        return (base * (1.0 + ivBonus + evBonus) * levelMultiplier).toInt().coerceAtLeast(1)
    }

    /**
     * Holds what is needed to find the Pokemon again (pcId, pokemonId), to prove a world entity
     * belongs to this block (linkId), and to compute the boost without loading the Pokemon (level,
     * power).
     */
    data class StoredPokemon(
        val ownerId: UUID,
        val pcId: UUID,
        val pokemonId: UUID,
        val linkId: UUID,
        val ownerName: String,
        val pokemonName: String,
        val level: Int,
        val power: Int
    ) {
        fun toNbt(): class_2487 {
            return class_2487().apply {
                method_25927("OwnerId", ownerId)
                method_25927("PcId", pcId)
                method_25927("PokemonId", pokemonId)
                method_25927("LinkId", linkId)
                method_10582("OwnerName", ownerName)
                method_10582("PokemonName", pokemonName)
                method_10569("Level", level)
                method_10569("Power", power)
            }
        }

        companion object {
            fun fromNbt(nbt: class_2487): StoredPokemon {
                return StoredPokemon(
                    ownerId = nbt.method_25926("OwnerId"),
                    pcId = nbt.method_25926("PcId"),
                    pokemonId = nbt.method_25926("PokemonId"),
                    linkId = nbt.method_25926("LinkId"),
                    ownerName = nbt.method_10558("OwnerName"),
                    pokemonName = nbt.method_10558("PokemonName"),
                    level = nbt.method_10550("Level").takeIf { it > 0 } ?: 1,
                    power = nbt.method_10550("Power").takeIf { it > 0 } ?: 1
                )
            }
        }
    }

    companion object {
        private const val INPUT_SLOT = 0
        private const val OUTPUT_SLOT = 1
        private const val SLOT_COUNT = 2
        /**
         * Written both as lit time and lit duration on every heated tick.
         */
        private const val FUEL_FREE_HEAT_TICKS = 20
        private const val RETURN_SPEED = 0.35

        /**
         * Runs only on server levels. isAwake is asked again after tickFurnace to pick the block
         * state. The state is rewritten only when its PokeGeneratorBlock.ON value differs, so this
         * block's state must define that property; flag 3 also notifies neighbours.
         */
        fun tick(level: class_1937, pos: class_2338, state: class_2680, blockEntity: PokeFurnaceBlockEntity) {
            if (level is class_3218) {
                blockEntity.tickFurnace(level)
                val pokemon = blockEntity.storedPokemon
                val hasAwakePokemon = pokemon != null &&
                    PokemonWorkforceStatus.isAwake(level, pokemon.pcId, pokemon.pokemonId)
                if (state.method_11654(PokeGeneratorBlock.ON) != hasAwakePokemon) {
                    level.method_8652(
                        pos,
                        state.method_11657(PokeGeneratorBlock.ON, hasAwakePokemon),
                        3
                    )
                }
            }
        }
    }
}
