// Stand-in for Minecraft 1.21.1 Block (class_2248).
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.List;

public class class_2248 extends class_4970 implements class_1935 {
    public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);

    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 properties) {
        super(properties);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        createBlockStateDefinition(builder);
        field_10647 = builder.create(class_2680::new);
        defaultState = field_10647.any();
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    // ---- states

    public void createBlockStateDefinition(class_2689.class_2690<class_2248, class_2680> builder) {
        method_9515(builder);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    protected final void method_9590(class_2680 state) {
        defaultState = state;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public final class_2680 defaultBlockState() {
        return defaultState;
    }

    // ---- item

    public class_1792 method_8389() {
        return class_1792.byBlock(this);
    }

    public class_1792 asItem() {
        return method_8389();
    }

    // ---- item tooltip

    public void appendHoverText(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        method_9568(stack, context, tooltip, flag);
    }

    public void method_9568(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
    }

    // ---- shapes

    public class_265 getShape(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return method_9530(state, level, pos, context);
    }

    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    public class_265 getCollisionShape(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return method_9549(state, level, pos, context);
    }

    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : class_259.method_1073();
    }

    protected class_2464 method_9604(class_2680 state) {
        return class_2464.MODEL;
    }

    // ---- placement and neighbours

    public boolean canBeReplaced(class_2680 state, class_1750 context) {
        return method_9616(state, context);
    }

    /**
     * Only the replaceable property counts; Minecraft's block also refuses replacement when the
     * held item is this block's own item.
     */
    protected boolean method_9616(class_2680 state, class_1750 context) {
        return properties.replaceable;
    }

    public class_2680 getStateForPlacement(class_1750 context) {
        return method_9605(context);
    }

    public class_2680 method_9605(class_1750 context) {
        return defaultBlockState();
    }

    public void setPlacedBy(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        method_9567(level, pos, state, placer, stack);
    }

    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
    }

    public class_2680 updateShape(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return method_9559(state, direction, neighborState, level, pos, neighborPos);
    }

    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    public boolean canSurvive(class_2680 state, class_4538 level, class_2338 pos) {
        return method_9558(state, level, pos);
    }

    protected boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        return true;
    }

    public void onPlace(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
        method_9615(state, level, pos, oldState, movedByPiston);
    }

    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
    }

    public void onRemove(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        method_9536(state, level, pos, newState, movedByPiston);
    }

    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    // ---- ticking

    public boolean isRandomlyTicking(class_2680 state) {
        return method_9542(state);
    }

    protected boolean method_9542(class_2680 state) {
        return properties.isRandomlyTicking;
    }

    public void randomTick(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        method_9514(state, level, pos, random);
    }

    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    // ---- player interaction

    public class_9062 useItemOn(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return method_55765(stack, state, level, pos, player, hand, hit);
    }

    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    public class_1269 useWithoutItem(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        return method_55766(state, level, pos, player, hit);
    }

    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.PASS;
    }

    public class_2680 playerWillDestroy(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        return method_9576(level, pos, state, player);
    }

    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        return state;
    }

    public void playerDestroy(class_1937 level, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity, class_1799 tool) {
        method_9556(level, player, pos, state, blockEntity, tool);
    }

    /**
     * This only drops the loot; Minecraft's playerDestroy also awards the mined statistic and adds
     * food exhaustion before dropping.
     */
    public void method_9556(class_1937 level, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity, class_1799 tool) {
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    // ---- drops

    public List<class_1799> getDrops(class_2680 state, class_8567.class_8568 builder) {
        return method_9560(state, builder);
    }

    protected List<class_1799> method_9560(class_2680 state, class_8567.class_8568 builder) {
        return class_2246.lootFor(state, builder);
    }

    public static List<class_1799> method_9562(class_2680 state, class_3218 level, class_2338 pos, class_2586 blockEntity) {
        return dropsFor(state, level, pos, blockEntity, null, class_1799.field_8037);
    }

    private static List<class_1799> dropsFor(class_2680 state, class_3218 level, class_2338 pos, class_2586 blockEntity, class_1297 entity, class_1799 tool) {
        class_8567.class_8568 builder = new class_8567.class_8568(level)
                .withParameter(class_181.ORIGIN, new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5))
                .withParameter(class_181.BLOCK_STATE, state)
                .withParameter(class_181.TOOL, tool)
                .withOptionalParameter(class_181.THIS_ENTITY, entity)
                .withOptionalParameter(class_181.field_1228, blockEntity);
        return state.getDrops(builder);
    }

    /**
     * Unlike Minecraft, neither dropResources overload calls spawnAfterBreak, so breaking a block
     * here never yields experience.
     */
    public static void dropResources(class_2680 state, class_1937 level, class_2338 pos, class_2586 blockEntity) {
        if (level instanceof class_3218 serverLevel) {
            method_9562(state, serverLevel, pos, blockEntity).forEach(stack -> method_9577(level, pos, stack));
        }
    }

    public static void dropResources(class_2680 state, class_1937 level, class_2338 pos, class_2586 blockEntity, class_1297 entity, class_1799 tool) {
        if (level instanceof class_3218 serverLevel) {
            dropsFor(state, serverLevel, pos, blockEntity, entity, tool).forEach(stack -> method_9577(level, pos, stack));
        }
    }

    public static void method_9577(class_1937 level, class_2338 pos, class_1799 stack) {
        if (level.field_9236 || stack.method_7960() || !level.getGameRules().getBoolean(class_1928.RULE_DOBLOCKDROPS)) {
            return;
        }
        double x = pos.method_10263() + 0.25 + level.field_9229.method_43058() * 0.5;
        // Height spreads from 0.25 to 0.75 above the block's base, where Minecraft lowers it by
        // half the item entity's height; no default pickup delay is set either.
        double y = pos.method_10264() + 0.25 + level.field_9229.method_43058() * 0.5;
        double z = pos.method_10260() + 0.25 + level.field_9229.method_43058() * 0.5;
        level.method_8649(new class_1542(level, x, y, z, stack));
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.BLOCK.getKey(this);
        // An unregistered block prints its class name, where Minecraft's defaulted block registry
        // would give the default key.
        return "Block{" + (id != null && class_7923.BLOCK.get(id) == this ? id.toString() : getClass().getSimpleName()) + "}";
    }
}
