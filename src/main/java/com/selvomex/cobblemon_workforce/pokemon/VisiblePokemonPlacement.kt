/*
 * Finds a block near an origin where an entity can stand, and teleports entities stuck inside
 * terrain to such a spot. findSafePosition tries each direction in order, then distances outward,
 * then vertical offsets 0, +1, -1 up to ±15. It returns the first block with a supporting floor
 * and a collision-free standing box. recoverIfStuck gets the search as a lambda and runs it only
 * while the entity's box collides, at most once per 200 game ticks per entity.
 */
package com.selvomex.cobblemon_workforce.pokemon

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.Pose
import net.minecraft.world.phys.Vec3
import java.util.WeakHashMap
import kotlin.math.ceil

object VisiblePokemonPlacement {
    fun findSafePosition(
        level: ServerLevel,
        entity: Entity,
        origin: BlockPos,
        directions: List<Direction>,
        horizontalRange: Int
    ): BlockPos? {
        // The search starts just past the entity's width. For example, a width of 1.4 rounds up to
        // 2, plus 1 gives 3, so a horizontalRange of 4 checks distances 3 through 7.
        val approachStartDistance = ceil(entity.boundingBox.xsize).toInt().coerceAtLeast(1) + 1
        for (direction in directions) {
            for (distance in approachStartDistance..approachStartDistance + horizontalRange) {
                val horizontal = origin.relative(direction, distance)
                for (yOffset in verticalOffsets()) {
                    val candidate = horizontal.offset(0, yOffset, 0)
                    if (canStandAt(level, entity, candidate)) return candidate
                }
            }
        }
        return null
    }

    /**
     * Moves an entity that is stuck inside colliding terrain to a safe position, trying at most once
     * every RECOVERY_RETRY_TICKS while it stays stuck.
     */
    fun recoverIfStuck(
        level: ServerLevel,
        entity: Entity,
        safePosition: () -> BlockPos?
    ): Boolean {
        if (level.noCollision(entity, entity.boundingBox)) {
            nextRecoveryAttemptTicks.remove(entity)
            return false
        }

        // A missing entry defaults to 0, so the first stuck tick tries at once.
        if (level.gameTime < nextRecoveryAttemptTicks.getOrDefault(entity, 0L)) return false
        // The cooldown is set before calling safePosition, so a failed search also waits 200
        // ticks.
        nextRecoveryAttemptTicks[entity] = level.gameTime + RECOVERY_RETRY_TICKS

        val safe = safePosition() ?: return false
        (entity as? Mob)?.navigation?.stop()
        entity.deltaMovement = Vec3.ZERO
        // The entity is centred on the block in x and z, with its feet at the block's bottom.
        entity.setPos(safe.x + 0.5, safe.y.toDouble(), safe.z + 0.5)
        // Clearing the entry lets a later stuck state try immediately.
        nextRecoveryAttemptTicks.remove(entity)
        return true
    }

    private fun canStandAt(level: ServerLevel, entity: Entity, pos: BlockPos): Boolean {
        val floor = pos.below()
        val floorState = level.getBlockState(floor)
        // Air floors are rejected before the standing checks run.
        if (floorState.isAir) return false
        if (
            !floorState.entityCanStandOn(level, floor, entity) &&
            !floorState.entityCanStandOnFace(level, floor, entity, Direction.UP)
        ) {
            return false
        }

        // The standing pose size is used, so an entity in another pose is still checked at full
        // standing height.
        val box = entity.getDimensions(Pose.STANDING).makeBoundingBox(Vec3(
            pos.x + 0.5,
            pos.y.toDouble(),
            pos.z + 0.5
        ))
        return level.noCollision(entity, box)
    }

    private fun verticalOffsets() = sequence {
        yield(0)
        for (distance in 1..VERTICAL_SEARCH_RANGE) {
            yield(distance)
            yield(-distance)
        }
    }

    private const val VERTICAL_SEARCH_RANGE = 15
    private const val RECOVERY_RETRY_TICKS = 200L
    private val nextRecoveryAttemptTicks = WeakHashMap<Entity, Long>()
}
