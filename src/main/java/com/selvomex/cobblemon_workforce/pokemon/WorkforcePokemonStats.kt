/*
 * Turns a Pokémon's IVs, EVs and friendship into a performance profile that scales work timing and
 * rewards. The PC-based profileFor looks up the Pokémon by id and falls back to a neutral profile
 * when it is absent. The other profileFor sums the six stats' IVs and EVs, normalises them and
 * friendship to 0..1, and derives a weighted score plus clamped speed and yield multipliers.
 * Callers then use the profile to resize a tick interval and to roll bonus drops and crush
 * factors.
 */
package com.selvomex.cobblemon_workforce.pokemon

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import java.util.UUID
import kotlin.math.roundToInt

object WorkforcePokemonStats {
    private val ALL_STATS = listOf(
        Stats.HP,
        Stats.ATTACK,
        Stats.DEFENCE,
        Stats.SPECIAL_ATTACK,
        Stats.SPECIAL_DEFENCE,
        Stats.SPEED
    )

    /**
     * 186 is six stats times 31, the per-stat IV maximum; 510 is the standard total EV cap.
     */
    private const val MAX_TOTAL_IV = 186.0
    private const val MAX_TOTAL_EV = 510.0
    private const val MAX_FRIENDSHIP = 255.0

    data class PerformanceProfile(
        val ivRatio: Double,
        val evRatio: Double,
        val friendshipRatio: Double,
        val overallScore: Double,
        val speedMultiplier: Double,
        val yieldMultiplier: Double,
        val isUnhappy: Boolean,
        val isMaxed: Boolean
    ) {
        /**
         * Dividing by speedMultiplier makes faster Pokémon get shorter intervals, e.g. base 20 at
         * 1.25 gives 16, then the result is clamped to the given bounds.
         */
        fun adjustedInterval(baseInterval: Int, minInterval: Int = 4, maxInterval: Int = 400): Int {
            val scaled = (baseInterval / speedMultiplier).roundToInt()
            return scaled.coerceIn(minInterval, maxInterval)
        }

        /**
         * An unhappy Pokémon returns -1 a quarter of the time; otherwise up to two extra drops are
         * rolled, the first chance rising from 0 at score 0.45 to 0.45 at 1.0, the second from 0
         * at 0.85 to 0.25 at 1.0.
         */
        fun rollBonusDropCount(random: RandomSource): Int {
            if (isUnhappy && random.nextDouble() < 0.25) return -1
            var extra = 0
            if (overallScore >= 0.45) {
                val chance = ((overallScore - 0.45) / 0.55) * 0.45
                if (random.nextDouble() < chance) extra += 1
            }
            if (overallScore >= 0.85) {
                val chance = ((overallScore - 0.85) / 0.15) * 0.25
                if (random.nextDouble() < chance) extra += 1
            }
            return extra
        }

        /**
         * Rolls are checked in order and return early, so at score 1.0 there is a 50% chance of
         * 2.0, then 35% of the remainder for 1.5.
         */
        fun rollCrushFactor(random: RandomSource): Double {
            if (isUnhappy || overallScore < 0.2) {
                if (random.nextDouble() < 0.25) return 0.5
            }

            if (overallScore >= 0.75) {
                val doubleChance = ((overallScore - 0.75) / 0.25).coerceIn(0.0, 1.0) * 0.5
                if (random.nextDouble() < doubleChance) return 2.0
            }

            if (overallScore >= 0.45) {
                val oneAndHalfChance = ((overallScore - 0.45) / 0.55).coerceIn(0.0, 1.0) * 0.35
                if (random.nextDouble() < oneAndHalfChance) return 1.5
            }

            return 1.0
        }
    }

    /**
     * Returned when the Pokémon is not in the PC; it reflects friendship 70 and zero EVs.
     */
    val NEUTRAL_PROFILE: PerformanceProfile = PerformanceProfile(
        ivRatio = 0.5,
        evRatio = 0.0,
        friendshipRatio = 70.0 / MAX_FRIENDSHIP,
        overallScore = 0.27,
        speedMultiplier = 1.0,
        yieldMultiplier = 1.0,
        isUnhappy = false,
        isMaxed = false
    )

    fun profileFor(world: ServerLevel, pcId: UUID, pokemonId: UUID): PerformanceProfile {
        val pc = Cobblemon.storage.getPC(pcId, world.registryAccess())
        val pokemon = pc.get(pokemonId) ?: return NEUTRAL_PROFILE
        return profileFor(pokemon)
    }

    fun profileFor(pokemon: Pokemon): PerformanceProfile {
        val totalIv = ALL_STATS.sumOf { pokemon.ivs.getOrDefault(it).toDouble() }
        val totalEv = ALL_STATS.sumOf { pokemon.evs.getOrDefault(it).toDouble() }
        val happiness = pokemon.friendship.toDouble().coerceIn(0.0, MAX_FRIENDSHIP)

        val ivRatio = (totalIv / MAX_TOTAL_IV).coerceIn(0.0, 1.0)
        val evRatio = (totalEv / MAX_TOTAL_EV).coerceIn(0.0, 1.0)
        val friendshipRatio = (happiness / MAX_FRIENDSHIP).coerceIn(0.0, 1.0)
        // Weights sum to 1, so the score stays in 0..1 before clamping.
        val overallScore = (0.40 * ivRatio + 0.35 * evRatio + 0.25 * friendshipRatio).coerceIn(0.0, 1.0)

        val unhappy = happiness < 40.0
        // Friendship below 80 penalises; from 80 upward the bonus grows linearly to 0.35 at 255.
        val happinessFactor = when {
            happiness < 40.0 -> -0.25
            happiness < 80.0 -> -0.10
            else -> ((happiness - 80.0) / 175.0) * 0.35
        }

        // Zero when the weighted ratio is 0.25; with perfect IVs, EVs and friendship speed is 1 +
        // 0.35 + 0.4875 = 1.8375, just under the 1.85 cap.
        val statFactor = ((0.55 * ivRatio + 0.45 * evRatio) - 0.25) * 0.65
        val speedMultiplier = (1.0 + happinessFactor + statFactor).coerceIn(0.60, 1.85)
        val yieldMultiplier = (1.0 + happinessFactor * 0.80 + statFactor * 0.90).coerceIn(0.65, 1.80)
        val isMaxed = ivRatio >= 0.98 && evRatio >= 0.98 && happiness >= 250.0

        return PerformanceProfile(
            ivRatio = ivRatio,
            evRatio = evRatio,
            friendshipRatio = friendshipRatio,
            overallScore = overallScore,
            speedMultiplier = speedMultiplier,
            yieldMultiplier = yieldMultiplier,
            isUnhappy = unhappy,
            isMaxed = isMaxed
        )
    }
}
