/*
 * Defines a two-block-tall machine block: the lower half owns the block entity, and the upper half
 * is another state of the same block, told apart by the PART property. Placement writes the top
 * half after the bottom. Neighbour updates and the break hook remove whichever half is left, so
 * the pair stays together. Interaction, ticking, drops and teardown all go to the bottom position,
 * where PokeGeneratorBlockEntity holds slot upgrades and linked Pokemon. Upgrade data travels with
 * the dropped item and is loaded back on placement, and outline shapes are precomputed per half
 * and facing from boxes drawn for a north-facing model.
 */
package com.selvomex.cobblemon_workforce.block

import com.mojang.serialization.MapCodec
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.pasture.PokeGeneratorPastureBridge
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1747
import net.minecraft.class_1750
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_181
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_2237
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2383
import net.minecraft.class_2464
import net.minecraft.class_2561
import net.minecraft.class_2586
import net.minecraft.class_259
import net.minecraft.class_2591
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2746
import net.minecraft.class_2754
import net.minecraft.class_3222
import net.minecraft.class_3542
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4970
import net.minecraft.class_5558
import net.minecraft.class_8567
import net.minecraft.class_9062
import net.minecraft.class_9334

@Suppress("OVERRIDE_DEPRECATION")
open class PokeGeneratorBlock(properties: class_4970.class_2251) : class_2237(properties) {
    /**
     * Names which half a state is; method_15434 supplies the lowercase property value, so TOP is
     * stored as "top".
     */
    enum class GeneratorPart : class_3542 {
        TOP,
        BOTTOM;

        override fun method_15434(): String = name.lowercase(Locale.ROOT)
    }

    companion object {
        /**
         * Codec built from the single-argument constructor and returned by method_53969.
         */
        val CODEC: MapCodec<PokeGeneratorBlock> = method_54094(::PokeGeneratorBlock)
        /**
         * Flag carried in every state; the default state and placement both start it at false.
         */
        val ON: class_2746 = class_2746.method_11825("on")
        val PART: class_2754<GeneratorPart> = class_2754.method_11850("part", GeneratorPart::class.java)

        private data class ShapeBox(
            val x1: Double,
            val y1: Double,
            val z1: Double,
            val x2: Double,
            val y2: Double,
            val z2: Double,
        )

        /**
         * Boxes in 1/16 block units for a north-facing model that rises to 28/16, so they reach
         * into the block above. The list holds the twelve boxes of DEFAULT_COLLIDER plus four more
         * low side boxes, and only this exact class uses it.
         */
        private val GENERATOR_COLLIDER = listOf(
            ShapeBox(2.0 / 16.0, 16.0 / 16.0, 3.0 / 16.0, 14.0 / 16.0, 19.0 / 16.0, 12.0 / 16.0),
            ShapeBox(3.0 / 16.0, 19.0 / 16.0, 4.0 / 16.0, 13.0 / 16.0, 27.0 / 16.0, 12.0 / 16.0),
            ShapeBox(13.0 / 16.0, 19.0 / 16.0, 3.0 / 16.0, 14.0 / 16.0, 27.0 / 16.0, 12.0 / 16.0),
            ShapeBox(2.0 / 16.0, 27.0 / 16.0, 3.0 / 16.0, 14.0 / 16.0, 28.0 / 16.0, 12.0 / 16.0),
            ShapeBox(2.0 / 16.0, 19.0 / 16.0, 3.0 / 16.0, 3.0 / 16.0, 27.0 / 16.0, 12.0 / 16.0),
            ShapeBox(11.0 / 16.0, 2.0 / 16.0, 6.0 / 16.0, 12.0 / 16.0, 16.0 / 16.0, 10.0 / 16.0),
            ShapeBox(3.0 / 16.0, 18.0 / 16.0, 12.35 / 16.0, 13.0 / 16.0, 27.0 / 16.0, 12.35 / 16.0),
            ShapeBox(2.0 / 16.0, 0.0, 0.0, 14.0 / 16.0, 2.0 / 16.0, 2.0 / 16.0),
            ShapeBox(0.0, 0.0, 2.0 / 16.0, 2.0 / 16.0, 2.0 / 16.0, 14.0 / 16.0),
            ShapeBox(14.0 / 16.0, 0.0, 2.0 / 16.0, 1.0, 2.0 / 16.0, 14.0 / 16.0),
            ShapeBox(2.0 / 16.0, 0.0, 2.0 / 16.0, 14.0 / 16.0, 2.0 / 16.0, 1.0),
            ShapeBox(4.0 / 16.0, 2.0 / 16.0, 6.0 / 16.0, 5.0 / 16.0, 16.0 / 16.0, 10.0 / 16.0),
            ShapeBox(15.0 / 16.0, 2.0 / 16.0, 6.0 / 16.0, 1.0, 5.0 / 16.0, 10.0 / 16.0),
            ShapeBox(0.0, 2.0 / 16.0, 6.0 / 16.0, 1.0 / 16.0, 5.0 / 16.0, 10.0 / 16.0),
            ShapeBox(14.0 / 16.0, 2.0 / 16.0, 7.0 / 16.0, 15.0 / 16.0, 4.0 / 16.0, 9.0 / 16.0),
            ShapeBox(1.0 / 16.0, 2.0 / 16.0, 7.0 / 16.0, 2.0 / 16.0, 4.0 / 16.0, 9.0 / 16.0),
        )

        /**
         * Used by subclasses: the same first twelve boxes, without the four low side pieces at x
         * 0..2/16 and 14..16/16.
         */
        private val DEFAULT_COLLIDER = listOf(
            ShapeBox(2.0 / 16.0, 16.0 / 16.0, 3.0 / 16.0, 14.0 / 16.0, 19.0 / 16.0, 12.0 / 16.0),
            ShapeBox(3.0 / 16.0, 19.0 / 16.0, 4.0 / 16.0, 13.0 / 16.0, 27.0 / 16.0, 12.0 / 16.0),
            ShapeBox(13.0 / 16.0, 19.0 / 16.0, 3.0 / 16.0, 14.0 / 16.0, 27.0 / 16.0, 12.0 / 16.0),
            ShapeBox(2.0 / 16.0, 27.0 / 16.0, 3.0 / 16.0, 14.0 / 16.0, 28.0 / 16.0, 12.0 / 16.0),
            ShapeBox(2.0 / 16.0, 19.0 / 16.0, 3.0 / 16.0, 3.0 / 16.0, 27.0 / 16.0, 12.0 / 16.0),
            ShapeBox(11.0 / 16.0, 2.0 / 16.0, 6.0 / 16.0, 12.0 / 16.0, 16.0 / 16.0, 10.0 / 16.0),
            ShapeBox(3.0 / 16.0, 18.0 / 16.0, 12.35 / 16.0, 13.0 / 16.0, 27.0 / 16.0, 12.35 / 16.0),
            ShapeBox(2.0 / 16.0, 0.0, 0.0, 14.0 / 16.0, 2.0 / 16.0, 2.0 / 16.0),
            ShapeBox(0.0, 0.0, 2.0 / 16.0, 2.0 / 16.0, 2.0 / 16.0, 14.0 / 16.0),
            ShapeBox(14.0 / 16.0, 0.0, 2.0 / 16.0, 1.0, 2.0 / 16.0, 14.0 / 16.0),
            ShapeBox(2.0 / 16.0, 0.0, 2.0 / 16.0, 14.0 / 16.0, 2.0 / 16.0, 1.0),
            ShapeBox(4.0 / 16.0, 2.0 / 16.0, 6.0 / 16.0, 5.0 / 16.0, 16.0 / 16.0, 10.0 / 16.0),
        )

        // Boxes are defined facing north and rotated around the block centre for the other facings.
        private fun voxelShape(
            x1: Double,
            y1: Double,
            z1: Double,
            x2: Double,
            y2: Double,
            z2: Double,
            direction: class_2350,
        ): class_265 = when (direction) {
            // Half turn, so x and z are both mirrored: a north box at x 2/16..14/16, z 3/16..12/16
            // becomes x 2/16..14/16, z 4/16..13/16.
            class_2350.field_11035 -> class_259.method_1081(1.0 - x2, y1, 1.0 - z2, 1.0 - x1, y2, 1.0 - z1)
            // Quarter turn where the new x is mirrored z and the new z is x, so that same box
            // becomes x 4/16..13/16, z 2/16..14/16.
            class_2350.field_11034 -> class_259.method_1081(1.0 - z2, y1, x1, 1.0 - z1, y2, x2)
            // Opposite quarter turn where the new x is z unchanged and the new z is mirrored x,
            // giving x 3/16..12/16, z 2/16..14/16 for that box.
            class_2350.field_11039 -> class_259.method_1081(z1, y1, 1.0 - x2, z2, y2, 1.0 - x1)
            else -> class_259.method_1081(x1, y1, z1, x2, y2, z2)
        }

        // Boxes span two blocks; each half keeps only its own slice, shifted into its block space.
        private fun buildCollider(boxes: List<ShapeBox>, top: Boolean, direction: class_2350): class_265 {
            // Starts empty and unions one piece per box, so if every box falls outside this half
            // the result is an empty shape.
            var shape = class_259.method_1073()
            for (box in boxes) {
                // The top half keeps only y above 1.0 and shifts it down one block. The box at y
                // 16/16..19/16 becomes 0..3/16 there, while the bottom half clamps it to 1.0..1.0.
                val minY = if (top) max(box.y1, 1.0) - 1.0 else box.y1
                val maxY = if (top) box.y2 - 1.0 else min(box.y2, 1.0)
                // Boxes lying wholly in the other half end up with zero or negative height and are
                // skipped; for example, the post at y 2/16..16/16 gives 0..0 in the top half.
                if (maxY > minY) {
                    shape = class_259.method_1084(shape, voxelShape(box.x1, minY, box.z1, box.x2, maxY, box.z2, direction))
                }
            }
            return shape
        }

        /**
         * Precomputed for both parts and the four horizontal facings, eight entries, so shape
         * lookups never rebuild geometry.
         */
        private val SHAPES = buildMap {
            for (part in GeneratorPart.values()) {
                for (direction in listOf(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039)) {
                    put(part to direction, buildCollider(GENERATOR_COLLIDER, part == GeneratorPart.TOP, direction))
                }
            }
        }

        /**
         * The same eight keys built from DEFAULT_COLLIDER; it is public, so other code can read
         * it.
         */
        val DEFAULT_SHAPES = buildMap {
            for (part in GeneratorPart.values()) {
                for (direction in listOf(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039)) {
                    put(part to direction, buildCollider(DEFAULT_COLLIDER, part == GeneratorPart.TOP, direction))
                }
            }
        }
    }

    init {
        // Default state faces north, is off and is the bottom half; placement then overrides the
        // facing.
        method_9590(
            field_10647.method_11664()
                .method_11657(class_2383.field_11177, class_2350.field_11043)
                .method_11657(ON, false)
                .method_11657(PART, GeneratorPart.BOTTOM)
        )
    }

    override fun method_53969(): MapCodec<out class_2237> = CODEC

    // Each machine lists what its Pokemon do; the generator shows no lines of its own.
    open fun workTooltipLines(): List<String> = emptyList()

    override fun method_9568(stack: class_1799, context: class_1792.class_9635, tooltip: MutableList<class_2561>, flag: class_1836) {
        // Each string becomes one literal text line, appended in list order.
        workTooltipLines().forEach { tooltip.add(class_2561.method_43470(it)) }
    }

    // Only this exact class uses the full generator shapes; subclasses get the default ones.
    override fun method_9530(
        state: class_2680,
        level: class_1922,
        pos: class_2338,
        context: class_3726,
    ): class_265 = (if (javaClass == PokeGeneratorBlock::class.java) SHAPES else DEFAULT_SHAPES)
        .getOrElse(state.method_11654(PART) to state.method_11654(class_2383.field_11177)) { class_259.method_1077() }

    override fun method_9604(state: class_2680): class_2464 = class_2464.field_11458

    /**
     * Returns null, which cancels placement, when the block above cannot be replaced by this
     * placement or lies outside the world's height range.
     */
    override fun method_9605(context: class_1750): class_2680? {
        val topPos = context.method_8037().method_10084()
        val level = context.method_8045()
        if (!level.method_8320(topPos).method_26166(context) || level.method_31606(topPos)) {
            return null
        }

        // Facing is set opposite the player's horizontal facing so the front turns toward the
        // player; this state is only the bottom half.
        return method_9564()
            .method_11657(class_2383.field_11177, context.method_8042().method_10153())
            .method_11657(ON, false)
            .method_11657(PART, GeneratorPart.BOTTOM)
    }

    override fun method_9567(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        placer: class_1309?,
        stack: class_1799,
    ) {
        // Super runs first on both sides; placing the top half and restoring upgrades happen only
        // on the server.
        super.method_9567(level, pos, state, placer, stack)
        if (level.field_9236) {
            return
        }

        // Writes the top half as the same state with PART switched, so it shares facing and ON,
        // using update flags 3.
        level.method_8652(pos.method_10084(), state.method_11657(PART, GeneratorPart.TOP), 3)
        // Stops here if the entity at pos is missing or of another type.
        val generator = level.method_8321(pos) as? PokeGeneratorBlockEntity ?: return
        // Reads block-entity data stored on the item by toDroppedStack and loads it into the new
        // entity; an item without it loads nothing.
        val savedUpgradeData = stack.method_57824(class_9334.field_49611)?.method_57461()
        if (savedUpgradeData != null) {
            generator.loadUpgradeData(savedUpgradeData)
        }
    }

    override fun method_9559(
        state: class_2680,
        direction: class_2350,
        neighborState: class_2680,
        world: class_1936,
        pos: class_2338,
        neighborPos: class_2338,
    ): class_2680 {
        val part = state.method_11654(PART)
        // A half turns into air when its partner position no longer holds this block: the top
        // watches below and the bottom watches above. Returning air from this hook removes the
        // orphaned half.
        if (part == GeneratorPart.TOP && direction == class_2350.field_11033 && !neighborState.method_27852(this)) {
            return class_2246.field_10124.method_9564()
        }
        if (part == GeneratorPart.BOTTOM && direction == class_2350.field_11036 && !neighborState.method_27852(this)) {
            return class_2246.field_10124.method_9564()
        }
        // All other neighbour changes go to the parent handling unchanged.
        return super.method_9559(state, direction, neighborState, world, pos, neighborPos)
    }

    override fun method_9576(
        level: class_1937,
        pos: class_2338,
        state: class_2680,
        player: class_1657,
    ): class_2680 {
        // Server only: breaking either half also clears the other one, so no lone half survives.
        if (!level.field_9236) {
            val part = state.method_11654(PART)
            if (part == GeneratorPart.TOP) {
                val basePos = pos.method_10074()
                val baseState = level.method_8320(basePos)
                if (baseState.method_27852(this) && baseState.method_11654(PART) == GeneratorPart.BOTTOM) {
                    // In creative the base is set to air directly, so nothing drops. Otherwise it
                    // is broken with drops, which yields the item through method_9560 for the
                    // bottom half.
                    if (player.method_7337()) {
                        level.method_8652(basePos, class_2246.field_10124.method_9564(), 35)
                    } else {
                        level.method_22352(basePos, true)
                    }
                }
            } else {
                // The top half has no drops of its own, so it is simply replaced with air, while
                // the bottom half drops through the normal break.
                val topPos = pos.method_10084()
                val topState = level.method_8320(topPos)
                if (topState.method_27852(this) && topState.method_11654(PART) == GeneratorPart.TOP) {
                    level.method_8652(topPos, class_2246.field_10124.method_9564(), 35)
                }
            }
        }
        return super.method_9576(level, pos, state, player)
    }

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        // All three properties that this class reads or sets must be registered here.
        builder.method_11667(class_2383.field_11177, ON, PART)
    }

    override fun method_55765(
        stack: class_1799,
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hand: class_1268,
        hit: class_3965,
    ): class_9062 {
        // Both halves route to the bottom position, the only half that has a block entity.
        val basePos = if (state.method_11654(PART) == GeneratorPart.TOP) pos.method_10074() else pos
        // Any other item passes on to the empty-hand handler method_55766, which opens the menu.
        if (!stack.method_31574(ModRegistry.POKE_GENERATOR_SLOT_UPGRADE.get())) {
            return class_9062.field_47731
        }

        if (!level.field_9236 && player is class_3222) {
            val generator = level.method_8321(basePos) as? PokeGeneratorBlockEntity
                ?: return class_9062.field_47728
            // upgradeSlots reports whether another slot could be unlocked; only then is one item
            // taken, and never in creative.
            if (generator.upgradeSlots()) {
                if (!player.method_7337()) {
                    stack.method_7934(1)
                }
                // unlockedSlots is read after upgradeSlots, so the message shows the new count.
                player.method_43496(class_2561.method_43470("Poke Power Generator upgraded to ${generator.unlockedSlots} Pokemon slots."))
            } else {
                player.method_43496(class_2561.method_43470("This Poke Power Generator already has the maximum number of Pokemon slots."))
            }
            // Success is returned on both sides, and even when the entity is missing, so the click
            // is consumed whatever happened.
            return class_9062.field_47728
        }

        return class_9062.field_47728
    }

    override fun method_10123(pos: class_2338, state: class_2680): class_2586? {
        // Only the bottom half gets a block entity; the top half returns null, which is why every
        // lookup goes to the bottom position.
        return if (state.method_11654(PART) == GeneratorPart.BOTTOM) PokeGeneratorBlockEntity(pos, state) else null
    }

    override fun method_9560(state: class_2680, builder: class_8567.class_8568): List<class_1799> {
        // The top half drops nothing, so breaking the pair yields a single item.
        if (state.method_11654(PART) != GeneratorPart.BOTTOM) {
            return emptyList()
        }

        // Takes the broken block's entity from the loot context; when it is absent or of another
        // type, a plain item without upgrade data drops instead.
        val generator = builder.method_51876(class_181.field_1228)
        val drop = if (generator is PokeGeneratorBlockEntity) {
            generator.toDroppedStack()
        } else {
            class_1799(this)
        }
        return listOf(drop)
    }

    override fun <T : class_2586> method_31645(
        level: class_1937,
        state: class_2680,
        type: class_2591<T>,
    ): class_5558<T>? {
        // Hands back the tick function only when the requested type is this generator's entity
        // type. There is no side check, so the same tick is offered to whichever level asks.
        return method_31618(
            type,
            CobblemonWorkforceBlocks.POKE_GENERATOR_BLOCK_ENTITY,
            PokeGeneratorBlockEntity.Companion::tick
        )
    }

    override fun method_55766(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        player: class_1657,
        hit: class_3965,
    ): class_1269 {
        // On the server, either half opens the pasture bridge for the bottom entity; the client
        // just reports success.
        if (!level.field_9236 && player is class_3222) {
            val basePos = if (state.method_11654(PART) == GeneratorPart.TOP) pos.method_10074() else pos
            val generator = level.method_8321(basePos) as? PokeGeneratorBlockEntity ?: return class_1269.field_5812
            PokeGeneratorPastureBridge.open(player, basePos, generator)
            return class_1269.field_5812
        }
        return class_1269.field_5812
    }

    override fun method_9536(
        state: class_2680,
        level: class_1937,
        pos: class_2338,
        newState: class_2680,
        movedByPiston: Boolean,
    ) {
        // Only a change to a different block counts, not a state change such as toggling ON, and
        // only the bottom half holds the entity. Its linked Pokemon are released before super
        // runs, while the entity can still be found at pos.
        if (!state.method_27852(newState.method_26204()) && state.method_11654(PART) == GeneratorPart.BOTTOM) {
            val generator = level.method_8321(pos) as? PokeGeneratorBlockEntity
            generator?.releaseLinkedPokemon()
        }
        super.method_9536(state, level, pos, newState, movedByPiston)
    }

    /**
     * Wraps this entity's saved upgrade data into a new item of this block; method_9567 loads that
     * data back when the item is placed.
     */
    private fun PokeGeneratorBlockEntity.toDroppedStack(): class_1799 {
        val stack = class_1799(this@PokeGeneratorBlock)
        class_1747.method_57338(
            stack,
            CobblemonWorkforceBlocks.POKE_GENERATOR_BLOCK_ENTITY,
            saveUpgradeData()
        )
        return stack
    }
}
