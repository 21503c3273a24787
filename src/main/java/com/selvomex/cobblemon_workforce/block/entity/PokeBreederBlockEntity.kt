/*
 * Runs a single-slot breeding station. A player stores one Fairy-type Pokemon, recorded by owner,
 * PC and Pokemon ids plus a fresh link id, and the server tick periodically puts two nearby
 * animals of the same entity type into love mode. Each tick first keeps a visible tethered entity
 * for the stored Pokemon in the world, or removes it when outside display is disabled. Then, if
 * the Pokemon is awake and the interval has elapsed, it finds a pair, walks the Pokemon toward it
 * and breeds them. Range and interval both scale with a power score fixed when the Pokemon is
 * added, the record round-trips through NBT, and the companion tick syncs the block's ON state
 * with whether an awake Pokemon is stored.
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
import kotlin.math.abs
import kotlin.math.ceil

import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_1429
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_238
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_4050
import net.minecraft.class_7225

/**
 * Holds at most one StoredPokemon. Both addPokemon and removePokemon call method_5431 after
 * changing it, so the record is persisted.
 */
class PokeBreederBlockEntity(
    pos: class_2338,
    state: class_2680
) : class_2586(CobblemonWorkforceBlocks.POKE_BREEDER_BLOCK_ENTITY, pos, state), WorkforcePastureHost {
    override val pastureDisplayName = "Poke Breeder"
    override val wrongTypeMessage = "Only Fairy-type Pokemon can help this breeder."

    /**
     * Agrees with canAddPokemon, which refuses a second Pokemon while one is stored.
     */
    override fun slotLimit(): Int = 1

    override fun onPasturedMessage(pokemon: Pokemon): String = "${pokemon.getDisplayName().string} is now helping nearby animals breed."

    /**
     * Null when the breeder is empty; every ownership, UI and breeding answer is derived from this
     * single record.
     */
    private var storedPokemon: StoredPokemon? = null
    /**
     * Counts consecutive breeding ticks on which the Pokemon had to be sent toward the pair; it is
     * reset after a breed or a removal.
     */
    private var pathAttempts = 0

    override fun isOwner(player: class_3222): Boolean {
        // With no stored Pokemon this compares null against a UUID, so no player is the owner.
        return storedPokemon?.ownerId == player.method_5667()
    }

    override fun canAddPokemon(): Boolean {
        return storedPokemon == null
    }

    override fun accepts(pokemon: Pokemon): Boolean {
        // A dual-type Pokemon passes as long as either of its types is Fairy.
        return pokemon.types.any { type -> type == ElementalTypes.FAIRY }
    }

    override fun addPokemon(player: class_3222, pokemon: Pokemon, pcId: UUID): Boolean {
        // Rechecks the slot and the type, so an occupied slot or a wrong type returns false
        // without touching the Pokemon.
        if (!canAddPokemon() || !accepts(pokemon)) {
            return false
        }

        // A new random link id for each placement lets later checks tell this breeder's entity
        // apart from any entity left from an earlier tether of the same Pokemon.
        val linkId = UUID.randomUUID()
        pokemon.tetheringId = linkId
        // Power is computed once here and stored, so later stat or level changes do not alter
        // range or interval until the Pokemon is added again.
        storedPokemon = StoredPokemon(
            ownerId = player.method_5667(),
            pcId = pcId,
            pokemonId = pokemon.uuid,
            linkId = linkId,
            ownerName = player.method_7334().name,
            pokemonName = pokemon.getDisplayName().string,
            level = pokemon.level,
            breederPower = breederPowerFor(pokemon)
        )
        // Marks the change so the record is saved, then spawns or re-tethers the visible entity
        // right away instead of waiting for the next tick.
        method_5431()
        ensureVisiblePokemon()
        return true
    }

    override fun removePokemon(pokemonId: UUID): Boolean {
        val storedPokemon = storedPokemon ?: return false
        if (storedPokemon.pokemonId != pokemonId) {
            return false
        }

        // The entity and tether are released while the record still exists, because
        // releaseLinkedPokemon needs its ids.
        releaseLinkedPokemon(storedPokemon)
        this.storedPokemon = null
        pathAttempts = 0
        method_5431()
        // With the record now null, this call returns at once.
        ensureVisiblePokemon()
        return true
    }

    override fun ownsPokemon(player: class_3222, pokemonId: UUID): Boolean {
        val storedPokemon = storedPokemon ?: return false
        return storedPokemon.ownerId == player.method_5667() && storedPokemon.pokemonId == pokemonId
    }

    /**
     * Returns at most one id, and only to the stored owner.
     */
    override fun storedPokemonIdsFor(player: class_3222): List<UUID> {
        val storedPokemon = storedPokemon ?: return emptyList()
        return if (storedPokemon.ownerId == player.method_5667()) listOf(storedPokemon.pokemonId) else emptyList()
    }

    /**
     * Releases the current Pokemon's linked entity and tether but keeps the stored record.
     */
    fun releaseLinkedPokemon() {
        storedPokemon?.let(::releaseLinkedPokemon)
    }

    /**
     * Each lookup step returns silently on null, for example on a level with no server or when the
     * Pokemon is no longer in the PC.
     */
    private fun releaseLinkedPokemon(storedPokemon: StoredPokemon) {
        val level = field_11863 ?: return
        val server = level.method_8503() ?: return
        val registryAccess = server.method_30611() ?: return
        val pc = Cobblemon.storage.getPC(storedPokemon.pcId, registryAccess)
        val pokemon = pc.get(storedPokemon.pokemonId) ?: return

        // Only an entity carrying this breeder's link id is discarded; an entity of the same
        // Pokemon with another tether is left alone.
        pokemon.getPokemonEntity()
            ?.takeIf { entity ->
                entity.getTethering()?.tetheringId == storedPokemon.linkId
            }
            ?.method_31472()

        // The tetheringId is cleared only if it still holds this link, so a different tether id is
        // kept.
        if (pokemon.tetheringId == storedPokemon.linkId) {
            pokemon.tetheringId = null
        }
    }

    override fun toPastureDTOs(viewer: class_3222): List<OpenPasturePacket.PasturePokemonDataDTO> {
        val storedPokemon = storedPokemon ?: return emptyList()
        val level = field_11863
        val server = level?.method_8503()
        val registry = server?.method_30611()
        // Falls back to the viewer's registry access when the block entity has no server level.
        val registryAccess = registry ?: viewer.method_56673()
        val pc = Cobblemon.storage.getPC(storedPokemon.pcId, registryAccess)
        val pokemon = pc.get(storedPokemon.pokemonId) ?: return emptyList()
        val entity = pokemon.getPokemonEntity()?.takeIf { pokemonEntity ->
            pokemonEntity.getTethering()?.tetheringId == storedPokemon.linkId
        }

        // The boolean argument is true only when an entity linked by this breeder's id is present.
        return listOf(
            OpenPasturePacket.PasturePokemonDataDTO(
                pokemon.uuid,
                storedPokemon.ownerId,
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

    /**
     * A missing or empty Pokemon compound loads as an empty breeder, since method_10562 gives an
     * empty compound rather than null for an absent key.
     */
    override fun method_11014(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11014(nbt, registryLookup)
        val pokemonNbt = nbt.method_10562("Pokemon")
        storedPokemon = if (pokemonNbt.method_33133()) null else StoredPokemon.fromNbt(pokemonNbt)
    }

    /**
     * Nothing is written for an empty breeder, which method_11014 reads back as null.
     */
    override fun method_11007(nbt: class_2487, registryLookup: class_7225.class_7874) {
        super.method_11007(nbt, registryLookup)
        storedPokemon?.let { nbt.method_10566("Pokemon", it.toNbt()) }
    }

    /**
     * The visible entity is maintained even while the Pokemon sleeps, but the breeding checks
     * below run only when it is awake and on an interval tick.
     */
    private fun tickBreeder(level: class_3218) {
        val storedPokemon = storedPokemon ?: return
        ensureVisiblePokemon()
        if (!PokemonWorkforceStatus.isAwake(level, storedPokemon.pcId, storedPokemon.pokemonId)) {
            return
        }
        // Breeding is tried only on ticks divisible by the interval; for example, power 240 gives
        // 360 - 120 = 240 ticks.
        if (level.method_8510() % intervalFor(storedPokemon.breederPower).toLong() != 0L) {
            return
        }
        val range = rangeFor(storedPokemon.breederPower).toDouble()
        // The cap counts all living animals in range, not just breedable ones, so a crowded area
        // stops breeding entirely.
        if (animalCount(level, range) >= CobblemonWorkforceConfig.breederMaxAnimals) {
            return
        }
        val pair = findBreedPair(level, range) ?: return
        val pokemonEntity = visiblePokemonEntity(level, storedPokemon)
        val firstAnimal = pair.first()
        // When the Pokemon has no entity or is more than 3 blocks from the first animal, it is
        // sent there and breeding waits.
        if (pokemonEntity == null || !isNearAnimal(pokemonEntity, firstAnimal)) {
            // If the move cannot start, or this is the fourth attempt in a row, execution falls
            // through and the pair is bred anyway; attempts 1 to 3 with a started path return
            // early.
            pathAttempts++
            if (movePokemonToAnimal(level, storedPokemon, pokemonEntity, firstAnimal) && pathAttempts < MAX_PATH_ATTEMPTS) {
                return
            }
        }

        // Both animals are set in love and the counter is reset for the next pair.
        pathAttempts = 0
        pair.forEach(::setInLove)
    }

    /**
     * Returns the two closest breedable animals of the same entity type, or null when no type has
     * two.
     */
    private fun findBreedPair(level: class_3218, range: Double): List<class_1429>? {
        // Sorting by squared distance from the block centre makes groupBy keep nearest-first
        // order, both across groups and within each group.
        val animals = level.method_8390(
            class_1429::class.java,
            class_238(method_11016()).method_1014(range),
            { animal -> canFallInLove(animal) && animal.method_5805() }
        ).sortedBy { animal ->
            animal.method_5649(
                method_11016().method_10263() + 0.5,
                method_11016().method_10264() + 0.5,
                method_11016().method_10260() + 0.5
            )
        }

        // Groups are tested in order of their nearest member: a cow at 2, pig at 3, pig at 5 and
        // cow at 8 puts cows first, so the pair is the cows at 2 and 8.
        return animals.groupBy(class_1429::method_5864).values.firstOrNull { group -> group.size >= 2 }?.take(2)
    }

    private fun animalCount(level: class_3218, range: Double): Int {
        return level.method_8390(
            class_1429::class.java,
            class_238(method_11016()).method_1014(range),
            { animal -> animal.method_5805() }
        ).size
    }

    private fun canFallInLove(animal: class_1429): Boolean {
        // Both conditions must hold: method_5618 must return 0 and method_6482 must be true.
        return animal.method_5618() == 0 && animal.method_6482()
    }

    private fun setInLove(animal: class_1429) {
        // 600 is the love duration passed to each animal.
        animal.method_6476(600)
    }

    private fun ensureVisiblePokemon() {
        // Acts only on a server level that has a stored Pokemon.
        val level = field_11863 as? class_3218 ?: return
        val storedPokemon = storedPokemon ?: return
        ensureVisiblePokemon(level, storedPokemon)
    }

    private fun ensureVisiblePokemon(level: class_3218, storedPokemon: StoredPokemon) {
        // Looks up the Pokemon through its PC; if it is no longer there, nothing is spawned or
        // removed.
        val pc = Cobblemon.storage.getPC(storedPokemon.pcId, level.method_30349())
        val pokemon = pc.get(storedPokemon.pokemonId) ?: return
        // The first choice is the Pokemon's own live entity, but only if it carries this breeder's
        // link id.
        var pokemonEntity: class_1297? = pokemon.getPokemonEntity()?.takeIf { entity ->
            entity.method_5805() && entity.getTethering()?.tetheringId == storedPokemon.linkId
        }

        // The fallback matches on Pokemon id rather than link id, so entities from an older tether
        // of this Pokemon are adopted too; the box reaches 10 blocks past the wander range.
        if (pokemonEntity == null) {
            // Pick up entities already tethered to this Pokemon nearby and drop any duplicates
            val matches = level.method_8390(
                class_1297::class.java,
                class_238(method_11016()).method_1014(CobblemonWorkforceConfig.pokemonWanderRange + 10.0)
            ) { entity -> entity.getTethering()?.pokemonId == storedPokemon.pokemonId }

            if (matches.isNotEmpty()) {
                pokemonEntity = matches.first()
                matches.drop(1).forEach(class_1297::method_31472)
            }
        }

        // With outside display disabled, any found entity is discarded and the tether id is
        // cleared if it is this breeder's, leaving only the PC record.
        if (!CobblemonWorkforceConfig.showPokemonOutside) {
            pokemonEntity?.method_31472()
            if (pokemon.tetheringId == storedPokemon.linkId) {
                pokemon.tetheringId = null
            }
            return
        }

        val visibleEntity = pokemonEntity
        if (visibleEntity != null) {
            // An existing or adopted entity is re-tethered if its tether points elsewhere.
            visibleEntity.keepTethered(storedPokemon)
            return
        }

        // The tether id is set before spawning so later lookups recognise the new entity as
        // linked.
        pokemon.tetheringId = storedPokemon.linkId
        val spawnedEntity = createPokemonEntity(level, pokemon) ?: return
        // If no spot is found the entity is never added, and the next call tries again.
        val spawnPos = findVisibleSpawnPos(level, spawnedEntity) ?: return
        // method_46558 gives the block centre; subtracting 0.5 puts the entity at the block's
        // floor.
        spawnedEntity.method_33574(spawnPos.method_46558().method_1023(0.0, 0.5, 0.0))
        // The tethering is attached only after method_8649 accepts the entity, because the tether
        // records the entity id.
        if (level.method_8649(spawnedEntity)) {
            spawnedEntity.setTethering(createVisibleTethering(storedPokemon, spawnedEntity.method_5628()))
            spawnedEntity.keepTethered(storedPokemon)
        }
    }

    /**
     * Uses the same match as the first step of ensureVisiblePokemon, without the nearby search.
     */
    private fun visiblePokemonEntity(level: class_3218, storedPokemon: StoredPokemon): class_1297? {
        val pc = Cobblemon.storage.getPC(storedPokemon.pcId, level.method_30349())
        val pokemon = pc.get(storedPokemon.pokemonId) ?: return null
        return pokemon.getPokemonEntity()?.takeIf { entity ->
            entity.method_5805() && entity.getTethering()?.tetheringId == storedPokemon.linkId
        }
    }

    private fun movePokemonToAnimal(
        level: class_3218,
        storedPokemon: StoredPokemon,
        pokemonEntity: class_1297?,
        animal: class_1429
    ): Boolean {
        // A missing entity is spawned first; if it still cannot be found, this returns false and
        // tickBreeder breeds without waiting.
        var entity = pokemonEntity
        if (entity == null) {
            ensureVisiblePokemon(level, storedPokemon)
            entity = visiblePokemonEntity(level, storedPokemon) ?: return false
        }

        entity.keepTethered(storedPokemon)
        // Only class_1308 entities are navigated; any other entity, or a path that cannot start,
        // gives false.
        return (entity as? class_1308)
            ?.method_5942()
            ?.method_6337(animal.method_23317(), animal.method_23318(), animal.method_23321(), WORK_SPEED) ?: false
    }

    private fun isNearAnimal(pokemonEntity: class_1297, animal: class_1429): Boolean {
        // 9.0 is a 3-block radius squared, measured to the animal's position.
        return pokemonEntity.method_5649(animal.method_23317(), animal.method_23318(), animal.method_23321()) <= WORK_DISTANCE_SQR
    }

    private fun class_1297.keepTethered(storedPokemon: StoredPokemon) {
        val tethering = getTethering()
        // The tether is replaced when it is absent, bound to another block position or carrying a
        // different link id.
        if (tethering == null || tethering.pasturePos != method_11016() || tethering.tetheringId != storedPokemon.linkId) {
            setTethering(createVisibleTethering(storedPokemon, method_5628()))
        }
    }

    private fun createVisibleTethering(storedPokemon: StoredPokemon, entityId: Int): PokemonPastureBlockEntity.Tethering {
        // The roam box reaches 4 blocks past the breeding range: power 240 gives 7 + 4 = 11, so x
        // and z span -11 to +12 and y spans -3 to +16 around the block.
        val range = rangeFor(storedPokemon.breederPower) + 4
        return object : PokemonPastureBlockEntity.Tethering(
            method_11016().method_10069(-range, -3, -range),
            method_11016().method_10069(range + 1, range + 5, range + 1),
            storedPokemon.ownerId,
            storedPokemon.ownerName,
            storedPokemon.linkId,
            storedPokemon.pokemonId,
            storedPokemon.pcId,
            entityId,
            method_11016()
        ) {
            /**
             * Adds a horizontal limit of range blocks from the block on top of the inherited
             * check, so the box's extra +1 edge is refused.
             */
            override fun canRoamTo(pos: class_2338): Boolean {
                val dx = abs(pos.method_10263() - method_11016().method_10263())
                val dz = abs(pos.method_10260() - method_11016().method_10260())
                return super.canRoamTo(pos) && dx <= range && dz <= range
            }
        }
    }

    private fun findVisibleSpawnPos(level: class_3218, pokemonEntity: class_1297): class_2338? {
        // Width is the entity's box size along x, rounded up and at least 1.
        val width = ceil(pokemonEntity.method_5829().method_17939()).toInt().coerceAtLeast(1)
        // Directions are tried in this fixed order, and the first direction with any suitable spot
        // wins.
        val directions = listOf(
            class_2350.field_11035,
            class_2350.field_11039,
            class_2350.field_11034,
            class_2350.field_11043
        )
        val range = CobblemonWorkforceConfig.pokemonWanderRange

        for (direction in directions) {
            // Starts one block beyond the entity's width, so width 2 starts 3 blocks out, with the
            // test box centred there at floor height.
            val idealPlace = method_11016().method_10079(direction, width + 1)
            var destinationAABB = pokemonEntity
                .method_18377(class_4050.field_18076)
                .method_30757(idealPlace.method_46558().method_1023(0.0, 0.5, 0.0))

            // Each step first shifts the box one block further out, so the first spot tested is
            // idealPlace plus one, and a wander range of r gives r + 1 spots per direction.
            for (i in 0..range) {
                destinationAABB = destinationAABB.method_989(
                    direction.method_10148().toDouble(),
                    0.0,
                    direction.method_10165().toDouble()
                )
                val pokePos = idealPlace.method_10079(direction, i + 1)
                // makeSuitableY adjusts the height; null means no usable floor within 15 blocks in
                // this column.
                val placePos = pokePos.makeSuitableY(level, destinationAABB, pokemonEntity)
                if (placePos != null) {
                    return placePos
                }
            }
        }

        return null
    }

    // Searches up to 15 blocks up or down for a position whose floor can hold the entity
    private fun class_2338.makeSuitableY(
        level: class_1937,
        boundingBox: class_238,
        pokemonEntity: class_1297
    ): class_2338? {
        // A blocked starting box means the spot is inside terrain, so the search climbs to a clear
        // height; otherwise it drops to a blocked height, which serves as the floor.
        if (level.method_39454(pokemonEntity, boundingBox)) {
            for (i in 1..15) {
                val newBoundingBox = boundingBox.method_989(0.5, i.toDouble(), 0.5)
                if (!level.method_39454(pokemonEntity, newBoundingBox)) {
                    // The block just below the clear height must be a safe floor: clear at i = 2
                    // checks y + 1 and returns y + 2.
                    if (this.method_10069(0, i - 1, 0).isSafeFloor(level, pokemonEntity)) {
                        return this.method_10069(0, i, 0)
                    }
                }
            }
        } else {
            for (i in 1..15) {
                val newBoundingBox = boundingBox.method_989(0.5, -i.toDouble(), 0.5)
                if (!level.method_39454(pokemonEntity, newBoundingBox)) {
                    continue
                }

                // A blocked depth i is treated as the floor and the block above it is returned, so
                // i = 3 gives y - 2; if that floor is not safe, deeper blocked depths are still
                // tried.
                if (this.method_10069(0, -i, 0).isSafeFloor(level, pokemonEntity)) {
                    return this.method_10069(0, -i + 1, 0)
                }
            }
        }

        // Null when no clear and supported height exists within 15 blocks.
        return null
    }

    private fun class_2338.isSafeFloor(level: class_1937, pokemonEntity: class_1297): Boolean {
        val state = level.method_8320(this)
        // Air never counts; otherwise either shape test on the block state is enough, the second
        // against its upward face.
        return !state.method_26215() && (
            state.method_26168(level, this, pokemonEntity) ||
                state.method_26169(level, this, pokemonEntity, class_2350.field_11036)
            )
    }

    private fun createPokemonEntity(level: class_3218, pokemon: Pokemon): PokemonEntity? {
        // Construction failures are logged and turned into null, so the caller simply skips
        // spawning.
        return try {
            PokemonEntity(level, pokemon, CobblemonEntities.POKEMON).apply {
                method_18382()
            }
        } catch (throwable: Throwable) {
            Cobblemon.LOGGER.warn("Could not create visible Poke Breeder Pokemon entity", throwable)
            null
        }
    }

    private fun Pokemon.getPokemonEntity(): PokemonEntity? {
        return entity
    }

    /**
     * Entities that are not PokemonEntity have no tether, so these helpers read null and ignore
     * writes.
     */
    private fun class_1297.getTethering(): PokemonPastureBlockEntity.Tethering? {
        return (this as? PokemonEntity)?.tethering
    }

    private fun class_1297.setTethering(tethering: PokemonPastureBlockEntity.Tethering?) {
        (this as? PokemonEntity)?.tethering = tethering
    }

    /**
     * Snapshot of one placement; its ids are what let the Pokemon and its entity be found again
     * after a reload.
     */
    data class StoredPokemon(
        val ownerId: UUID,
        val pcId: UUID,
        val pokemonId: UUID,
        val linkId: UUID,
        val ownerName: String,
        val pokemonName: String,
        val level: Int,
        val breederPower: Int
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
                method_10569("BreederPower", breederPower)
            }
        }

        companion object {
            /**
             * A zero or negative level or power, including absent keys read as 0, becomes 1 so the
             * range and interval formulas get a positive power.
             */
            fun fromNbt(nbt: class_2487): StoredPokemon {
                return StoredPokemon(
                    ownerId = nbt.method_25926("OwnerId"),
                    pcId = nbt.method_25926("PcId"),
                    pokemonId = nbt.method_25926("PokemonId"),
                    linkId = nbt.method_25926("LinkId"),
                    ownerName = nbt.method_10558("OwnerName"),
                    pokemonName = nbt.method_10558("PokemonName"),
                    level = nbt.method_10550("Level").takeIf { it > 0 } ?: 1,
                    breederPower = nbt.method_10550("BreederPower").takeIf { it > 0 } ?: 1
                )
            }
        }
    }

    companion object {
        /**
         * After this many consecutive path attempts, the pair is bred without waiting for the
         * Pokemon to arrive.
         */
        private const val MAX_PATH_ATTEMPTS = 4
        private const val WORK_DISTANCE_SQR = 9.0
        /**
         * Navigation speed passed to method_6337 when walking to an animal.
         */
        private const val WORK_SPEED = 0.65

        /**
         * Server only: runs breeding, then sets ON to whether an awake Pokemon is stored, writing
         * the block state only when it differs.
         */
        fun tick(level: class_1937, pos: class_2338, state: class_2680, blockEntity: PokeBreederBlockEntity) {
            if (level is class_3218) {
                blockEntity.tickBreeder(level)

                val storedPokemon = blockEntity.storedPokemon
                val hasAwakePokemon = storedPokemon != null &&
                    PokemonWorkforceStatus.isAwake(level, storedPokemon.pcId, storedPokemon.pokemonId)

                if (state.method_11654(PokeGeneratorBlock.ON) != hasAwakePokemon) {
                    level.method_8652(pos, state.method_11657(PokeGeneratorBlock.ON, hasAwakePokemon), 3)
                }
            }
        }

        /**
         * The higher of the two attack powers decides the breeder's power.
         */
        private fun breederPowerFor(pokemon: Pokemon): Int {
            val attack = pokemon.calculatedPower(Stats.ATTACK)
            val specialAttack = pokemon.calculatedPower(Stats.SPECIAL_ATTACK)
            return attack.coerceAtLeast(specialAttack)
        }

        private fun Pokemon.calculatedPower(stat: Stat): Int {
            // A missing base stat gives 0, which the final floor turns into 1.
            val baseStat = form.baseStats[stat] ?: 0
            val iv = ivs.getOrDefault(stat)
            val ev = evs.getOrDefault(stat)
            val ivBonus = iv * CobblemonWorkforceConfig.ivBonusPercentPerPoint / 100.0
            // EVs count in whole groups of 4, so 252 EVs give 63 groups.
            val evBonus = (ev / 4) * CobblemonWorkforceConfig.evBonusPercentPer4Points / 100.0
            // Up to level 50 the multiplier scales linearly, so level 25 gives 0.5; above 50 it
            // rises to 2.0 at level 100, so level 75 gives 1.5. Levels past 100 count as 100.
            val levelMultiplier = if (level <= 50) {
                level.coerceAtLeast(1) / 50.0
            } else {
                1.0 + (level.coerceAtMost(100) - 50) / 50.0
            }
            // The result is truncated and floored at 1; base 100 with no bonuses at level 50 gives
            // 100.
            return (baseStat * (1.0 + ivBonus + evBonus) * levelMultiplier).toInt().coerceAtLeast(1)
        }

        private fun rangeFor(power: Int): Int {
            // Range grows by one block per 80 power, clamped to 4..12: power 240 gives 7 and power
            // 900 gives 12.
            return (4 + power / 80).coerceIn(4, 12)
        }

        private fun intervalFor(power: Int): Int {
            // The interval shrinks by half the power, clamped to 100..360 ticks: power 100 gives
            // 310 and power 600 gives 100.
            return (360 - power / 2).coerceIn(100, 360)
        }
    }
}
