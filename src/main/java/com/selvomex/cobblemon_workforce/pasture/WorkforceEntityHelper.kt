/*
 * Reconciles the world's Pokemon entities with a PC-stored Pokemon that is linked to a block.
 * ensureVisiblePokemon first discards duplicate matches. It then does one of three things:
 * despawns the survivor when hiding is requested, re-tethers it through keepTethered, or, after a
 * load grace period, spawns a fresh tagged entity. Callers supply the tethering factory and the
 * spawn-position search. discardDuplicatesAndEntity removes the Pokemon's linked or tagged entity
 * along with every live match for the link or the Pokemon's uuid.
 */
package com.selvomex.cobblemon_workforce.pasture

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import java.util.UUID

object WorkforceEntityHelper {
    /**
     * Marks entities handled here, so discardDuplicatesAndEntity can remove the Pokemon's entity
     * even when its tethering id no longer matches the link.
     */
    const val WORKFORCE_ENTITY_TAG = "cobblemon_workforce_tethered"
    /**
     * 40 ticks is two seconds at the standard 20 ticks per second.
     */
    private const val LOAD_SPAWN_GRACE_TICKS = 40L

    fun ensureVisiblePokemon(
        world: ServerLevel,
        blockPos: BlockPos,
        loadedAtTick: Long,
        pokemonId: UUID,
        pcId: UUID,
        linkId: UUID,
        showPokemonOutside: Boolean,
        createTethering: (Int) -> PokemonPastureBlockEntity.Tethering,
        findSpawnPos: (PokemonEntity) -> BlockPos?,
        loggerContext: String,
    ) {
        // If the PC holds no such Pokemon, the method returns early and leaves all entities
        // untouched.
        val pokemon = Cobblemon.storage.getPC(pcId, world.registryAccess()).get(pokemonId) ?: return
        // Matches any live Pokemon entity whose tethering names this Pokemon or whose own Pokemon
        // uuid equals it.
        val matchingEntities = world.allEntities
            .filterIsInstance<PokemonEntity>()
            .filter { it.isAlive && (it.tethering?.pokemonId == pokemonId || it.pokemon.uuid == pokemonId) }
            .toList()
        // Prefers the Pokemon's own entity when it is alive and either untethered or tethered to
        // this link. Otherwise the first scanned match is chosen, or null if there is none.
        val activeEntity = pokemon.entity
            ?.takeIf { it.isAlive && (it.tethering == null || it.tethering?.tetheringId == linkId) }
            ?: matchingEntities.firstOrNull()

        // All matches except the chosen one are discarded, leaving at most one entity for this
        // Pokemon.
        matchingEntities
            .filterNot { it == activeEntity }
            .forEach(PokemonEntity::discard)

        if (!showPokemonOutside) {
            activeEntity?.discard()
            // The tethering id is cleared only when it belongs to this link, so a tether held by
            // another block survives.
            if (pokemon.tetheringId == linkId) {
                pokemon.tetheringId = null
            }
            return
        }

        activeEntity?.let { entity ->
            entity.addTag(WORKFORCE_ENTITY_TAG)
            keepTethered(entity, blockPos, linkId, createTethering)
            // This is a non-local return from ensureVisiblePokemon, because let is inline; no
            // spawn is attempted when an entity already exists.
            return
        }

        // Wait briefly after loading before spawning a replacement entity
        if (world.gameTime - loadedAtTick < LOAD_SPAWN_GRACE_TICKS) {
            // Example: with loadedAtTick 1000 and gameTime 1030, the difference is 30, which is
            // below 40, so nothing spawns until tick 1040.
            return
        }

        // The id is set before the entity is created, so it stays set to linkId even when creation
        // fails or no spawn position is found.
        pokemon.tetheringId = linkId
        val entity = createPokemonEntity(world, pokemon, loggerContext) ?: return
        val spawnPos = findSpawnPos(entity) ?: return
        entity.addTag(WORKFORCE_ENTITY_TAG)
        // Taking the block center and lowering it by 0.5 places the entity at floor height,
        // horizontally centered on the spawn block.
        entity.setPos(spawnPos.center.subtract(0.0, 0.5, 0.0))
        // The tethering is attached only after the world accepts the entity, since createTethering
        // takes the entity's id.
        if (world.addFreshEntity(entity)) {
            entity.tethering = createTethering(entity.id)
        }
    }

    fun keepTethered(
        entity: Entity,
        blockPos: BlockPos,
        linkId: UUID,
        createTethering: (Int) -> PokemonPastureBlockEntity.Tethering,
    ) {
        val pokemonEntity = entity as? PokemonEntity ?: return
        pokemonEntity.addTag(WORKFORCE_ENTITY_TAG)
        // The tethering is rebuilt only when the pasture position or the link differs, so a
        // matching tether is kept as is.
        if (pokemonEntity.tethering?.pasturePos != blockPos || pokemonEntity.tethering?.tetheringId != linkId) {
            pokemonEntity.tethering = createTethering(pokemonEntity.id)
        }
    }

    fun discardDuplicatesAndEntity(world: ServerLevel, pokemon: Pokemon?, pokemonId: UUID, linkId: UUID) {
        pokemon?.entity?.let { entity ->
            if (entity.tethering?.tetheringId == linkId || entity.tags.contains(WORKFORCE_ENTITY_TAG)) {
                entity.discard()
            }
        }
        // Then sweeps every live entity tethered to this link or holding this Pokemon, including
        // copies not reachable through pokemon.entity.
        world.allEntities
            .filterIsInstance<PokemonEntity>()
            .filter { it.isAlive && (it.tethering?.tetheringId == linkId || it.pokemon.uuid == pokemonId) }
            .forEach(PokemonEntity::discard)
    }

    private fun createPokemonEntity(world: ServerLevel, pokemon: Pokemon, loggerContext: String): PokemonEntity? {
        // Any exception during construction is logged and turned into null, so the caller returns
        // without spawning.
        return runCatching {
            PokemonEntity(world, pokemon, CobblemonEntities.POKEMON).apply { refreshDimensions() }
        }.getOrElse { throwable ->
            Cobblemon.LOGGER.warn("Could not create visible $loggerContext Pokemon entity", throwable)
            null
        }
    }
}
