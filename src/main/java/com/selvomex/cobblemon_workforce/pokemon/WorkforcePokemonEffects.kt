/*
 * Makes a working Pokemon turn toward its target, play a move animation and show attack particles
 * to players nearby, all from the server. The public play methods pick an AttackEffect, drawn at
 * random when the type has two, and a set of animation names, then pass both to playAttack.
 * playAttack turns the entity with lookAt, sends the animation through sendAnimation, and sends up
 * to two snowstorm particle packets to each ServerPlayer near the target. The enableWorkAnimations
 * config flag gates everything except the turn. playTreePunchHit adds vanilla block particles,
 * crits and a wood sound on top of a punch effect.
 */
package com.selvomex.cobblemon_workforce.pokemon

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormEntityParticlePacket
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.BlockParticleOption
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Handles Pokemon animations and attack-style particle emissions for Workforce machines.
 */
object WorkforcePokemonEffects {
    /**
     * A null actorEffect means no particle is attached to the Pokemon. targetYOffset is added to
     * the block's y, so 0.5 centres the target particle in the block and 0.85 (electric) raises it
     * near the top.
     */
    private data class AttackEffect(
        val actorEffect: ResourceLocation? = null,
        val targetEffect: ResourceLocation? = null,
        val targetYOffset: Double = 0.5,
    )

    /**
     * Each list holds two entries, and randomPick draws one per call from the world's random
     * source, so repeated work varies between two moves.
     */
    private val ELECTRIC_EFFECTS = listOf(
        AttackEffect(cobblemonEffect("thunder_actor"), cobblemonEffect("thunder_target"), 0.85),
        AttackEffect(cobblemonEffect("thunderbolt_actor"), cobblemonEffect("thunderbolt_target"), 0.85),
    )

    private val WATER_EFFECTS = listOf(
        AttackEffect(cobblemonEffect("watergun_actor"), cobblemonEffect("watergun_target")),
        AttackEffect(cobblemonEffect("bubble_actor"), cobblemonEffect("bubble_targetpop")),
    )

    private val GRASS_EFFECTS = listOf(
        AttackEffect(cobblemonEffect("leafage_actor"), cobblemonEffect("leafage_target")),
        AttackEffect(cobblemonEffect("leafstorm_actor"), cobblemonEffect("leafstorm_target")),
    )

    /**
     * The second entry has no actor effect, so only the target packet is built for it.
     */
    private val ROCK_EFFECTS = listOf(
        AttackEffect(cobblemonEffect("bulldoze_actorquake"), cobblemonEffect("bulldoze_targetrumble")),
        AttackEffect(null, cobblemonEffect("stomp_target_impact1")),
    )

    /**
     * Both steel entries have no actor effect, so steel work only ever shows particles at the
     * target.
     */
    private val STEEL_EFFECTS = listOf(
        AttackEffect(null, cobblemonEffect("bulletpunch_target")),
        AttackEffect(null, cobblemonEffect("bulletpunch_targetsparks")),
    )

    private val FIGHTING_PUNCH_EFFECT = AttackEffect(
        cobblemonEffect("closecombat_actor"),
        cobblemonEffect("closecombat_target"),
    )

    private val FIRE_EFFECTS = listOf(
        AttackEffect(cobblemonEffect("flamethrower_actor"), cobblemonEffect("flamethrower_target")),
        AttackEffect(cobblemonEffect("ember_actor"), cobblemonEffect("ember_target")),
    )

    private val PSYCHIC_EFFECT = AttackEffect(cobblemonEffect("confusion_actor"), cobblemonEffect("confusion_target"))
    private val BREEDER_EFFECT = AttackEffect(cobblemonEffect("disarmingvoice_actorhearts"), cobblemonEffect("disarmingvoice_target"))

    /**
     * Each set is sent whole as the animation candidates of PlayPosableAnimationPacket. "cry" is
     * in all three sets and "attack" is in the physical and special sets.
     */
    private val PHYSICAL_ANIMS = setOf("physical", "attack", "cry")
    private val SPECIAL_ANIMS = setOf("special", "attack", "status", "cry")
    private val STATUS_ANIMS = setOf("status", "cry")

    /**
     * For example, "thunder_actor" becomes cobblemon:thunder_actor.
     */
    private fun cobblemonEffect(path: String): ResourceLocation =
        ResourceLocation.fromNamespaceAndPath("cobblemon", path)

    /**
     * The generator's position serves as the strike target for both the turn and the target
     * particles.
     */
    fun playThunderStrike(world: ServerLevel, entity: Entity, generatorPos: BlockPos) {
        playAttack(world, entity, generatorPos, SPECIAL_ANIMS, ELECTRIC_EFFECTS.randomPick(world))
    }

    fun playWaterFarmWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        playAttack(world, entity, targetPos, SPECIAL_ANIMS, WATER_EFFECTS.randomPick(world))
    }

    fun playGrassFarmWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        playAttack(world, entity, targetPos, PHYSICAL_ANIMS, GRASS_EFFECTS.randomPick(world))
    }

    fun playRockMineWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        playAttack(world, entity, targetPos, PHYSICAL_ANIMS, ROCK_EFFECTS.randomPick(world))
    }

    fun playSteelCrushWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        playAttack(world, entity, targetPos, PHYSICAL_ANIMS, STEEL_EFFECTS.randomPick(world))
    }

    fun playFireFurnaceWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        playAttack(world, entity, targetPos, SPECIAL_ANIMS, FIRE_EFFECTS.randomPick(world))
    }

    /**
     * The psychic and breeder variants use a single fixed effect with no random pick.
     */
    fun playPsychicVacuumWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        playAttack(world, entity, targetPos, SPECIAL_ANIMS, PSYCHIC_EFFECT)
    }

    fun playBreederWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        playAttack(world, entity, targetPos, STATUS_ANIMS, BREEDER_EFFECT)
    }

    /**
     * Turn and animation only, with no particles; sendAnimation still checks the config flag, so
     * with animations off only the turn remains.
     */
    fun playPhysicalWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        lookAt(entity, targetPos)
        sendAnimation(world, entity, PHYSICAL_ANIMS)
    }

    fun playSpecialWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        lookAt(entity, targetPos)
        sendAnimation(world, entity, SPECIAL_ANIMS)
    }

    fun playStatusWork(world: ServerLevel, entity: Entity, targetPos: BlockPos) {
        lookAt(entity, targetPos)
        sendAnimation(world, entity, STATUS_ANIMS)
    }

    /**
     * Plays a quick close-combat punch and tree-bark impact effect when a Pokemon harvests wood.
     */
    fun playTreePunchHit(world: ServerLevel, entity: Entity?, targetPos: BlockPos) {
        // With animations off, the entity is still turned, but the punch, block particles and
        // sound are all skipped.
        if (!CobblemonWorkforceConfig.enableWorkAnimations) {
            entity?.let { lookAt(it, targetPos) }
            return
        }

        // A null entity skips only the punch, and the block feedback below still plays.
        entity?.let { playAttack(world, it, targetPos, PHYSICAL_ANIMS, FIGHTING_PUNCH_EFFECT) }

        val state = world.getBlockState(targetPos)
        // An air block, for example one already broken, gets no particles or sound because there
        // is no block state to draw.
        if (!state.isAir) {
            // Eight block-texture particles spread 0.35 around the block centre at speed 0.1.
            world.sendParticles(
                BlockParticleOption(ParticleTypes.BLOCK, state),
                targetPos.x + 0.5,
                targetPos.y + 0.5,
                targetPos.z + 0.5,
                8,
                0.35,
                0.35,
                0.35,
                0.1,
            )
            world.sendParticles(
                ParticleTypes.CRIT,
                targetPos.x + 0.5,
                targetPos.y + 0.5,
                targetPos.z + 0.5,
                4,
                0.3,
                0.3,
                0.3,
                0.05,
            )
            // A null player makes the sound audible to every nearby player. The pitch falls
            // between 0.9 and 1.15.
            world.playSound(
                null,
                targetPos,
                SoundEvents.WOOD_HIT,
                SoundSource.BLOCKS,
                0.8f,
                0.9f + world.random.nextFloat() * 0.25f,
            )
        }
    }

    /**
     * Only a Mob has a look control, so other entities are ignored. The entity is aimed at the
     * block's centre.
     */
    fun lookAt(entity: Entity, targetPos: BlockPos) {
        (entity as? Mob)?.lookControl?.setLookAt(
            targetPos.x + 0.5,
            targetPos.y + 0.5,
            targetPos.z + 0.5,
        )
    }

    private fun playAttack(
        world: ServerLevel,
        entity: Entity,
        targetPos: BlockPos,
        animationCandidates: Set<String>,
        effect: AttackEffect,
    ) {
        // The turn comes before the flag check so that entities face their work even with effects
        // disabled.
        lookAt(entity, targetPos)
        if (!CobblemonWorkforceConfig.enableWorkAnimations) {
            return
        }
        sendAnimation(world, entity, animationCandidates)

        // The actor particle is bound to the entity id at the "root" locator, so it follows the
        // Pokemon; the target particle is placed at a fixed world position.
        val actorPacket = effect.actorEffect?.let { SpawnSnowstormEntityParticlePacket(it, entity.id, listOf("root")) }
        val targetPacket = effect.targetEffect?.let {
            SpawnSnowstormParticlePacket(
                it,
                Vec3(targetPos.x + 0.5, targetPos.y + effect.targetYOffset, targetPos.z + 0.5),
            )
        }

        // Returning here skips the player lookup when the effect defines neither particle.
        if (actorPacket == null && targetPacket == null) {
            return
        }

        // Recipients are found around the target, while sendAnimation searches around the entity.
        // A player near only one of the two points receives only part of the effect.
        nearbyPlayers(world, targetPos).forEach { player: ServerPlayer ->
            actorPacket?.let { CobblemonNetwork.sendPacket(player, it) }
            targetPacket?.let { CobblemonNetwork.sendPacket(player, it) }
        }
    }

    /**
     * The list must not be empty, because nextInt(size) needs a positive bound; every list here
     * has two entries.
     */
    private fun <T> List<T>.randomPick(world: ServerLevel): T = this[world.random.nextInt(size)]

    private fun sendAnimation(world: ServerLevel, entity: Entity, animationCandidates: Set<String>) {
        // The flag is checked again here because playPhysicalWork, playSpecialWork and
        // playStatusWork call this method directly.
        if (!CobblemonWorkforceConfig.enableWorkAnimations) {
            return
        }

        // Non-Pokemon entities get no animation packet, but playAttack still sends their
        // particles.
        if (entity !is PokemonEntity) {
            return
        }

        // The packet is built once and the same instance is sent to every recipient.
        val packet = PlayPosableAnimationPacket(entity.id, animationCandidates, emptyList())
        nearbyPlayers(world, entity.blockPosition()).forEach { player: ServerPlayer ->
            CobblemonNetwork.sendPacket(player, packet)
        }
    }

    private fun nearbyPlayers(world: ServerLevel, center: BlockPos): List<ServerPlayer> {
        // AABB(center) is the one-block box, and inflate(48.0) grows every side, giving a cube 97
        // blocks wide centred on the position.
        val area = AABB(center).inflate(48.0)
        return world.getEntitiesOfClass(ServerPlayer::class.java, area) { true }
    }
}
