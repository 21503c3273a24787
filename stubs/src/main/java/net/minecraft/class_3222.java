// Stand-in for Minecraft 1.21.1 ServerPlayer (class_3222), with what the game does for a player: place, use and break blocks.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Places the held block item by clicking the top face of pos: into pos when that block can be
     * replaced (air), otherwise above it. getStateForPlacement, setBlock with flag 3, the item's
     * BLOCK_ENTITY_DATA into the new block entity, setPlacedBy, and one item used unless creative.
     * False when nothing was placed.
     */
    public boolean placeBlock(class_2338 pos) {
        class_1799 stack = getMainHandItem();
        if (!(stack.getItem() instanceof class_1747 blockItem)) {
            return false;
        }
        class_1937 level = level();
        class_1750 context = new class_1750(level, this, class_1268.MAIN_HAND, stack,
            new class_3965(pos.getCenter(), class_2350.UP, pos, false));
        if (!context.canPlace()) {
            return false;
        }
        class_2338 at = context.getClickedPos();
        class_2680 state = blockItem.getBlock().getStateForPlacement(context);
        if (state == null || !state.canSurvive(level, at) || !level.setBlock(at, state, 3)) {
            return false;
        }
        class_2680 placed = level.getBlockState(at);
        class_1747.updateCustomBlockEntityTag(level, this, at, stack);
        placed.getBlock().setPlacedBy(level, at, placed, this, stack);
        if (!isCreative()) {
            stack.shrink(1);
        }
        return true;
    }

    /**
     * Right-clicks the block at pos with the main hand: useItemOn, then useWithoutItem when that
     * answers PASS_TO_DEFAULT_BLOCK_INTERACTION. Returns the interaction's result.
     */
    public class_1269 useBlock(class_2338 pos) {
        class_1937 level = level();
        class_2680 state = level.getBlockState(pos);
        class_3965 hit = new class_3965(pos.getCenter(), class_2350.UP, pos, false);
        class_9062 itemResult = state.getBlock().useItemOn(getMainHandItem(), state, level, pos, this, class_1268.MAIN_HAND, hit);
        if (itemResult != class_9062.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            return itemResult.result();
        }
        return state.getBlock().useWithoutItem(state, level, pos, this, hit);
    }

    /**
     * Breaks the block at pos: playerWillDestroy, removal (setBlock air: onRemove), then, outside
     * creative, playerDestroy with the block entity held before and the tool (drops). False for air.
     */
    public boolean breakBlock(class_2338 pos) {
        class_1937 level = level();
        class_2680 state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        class_2586 blockEntity = level.getBlockEntity(pos);
        class_2680 destroyed = state.getBlock().playerWillDestroy(level, pos, state, this);
        level.removeBlock(pos, false);
        if (!isCreative()) {
            destroyed.getBlock().playerDestroy(level, this, pos, destroyed, blockEntity, getMainHandItem().copy());
        }
        return true;
    }
}
