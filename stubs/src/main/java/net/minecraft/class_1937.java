// Stand-in for Minecraft 1.21.1 Level (class_1937): block states, block entities and entities kept by position and id.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class class_1937 implements class_1936 {
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    private static final class_6880<class_2960> OVERWORLD_TYPE = new class_6880.class_6883<>(
        class_5321.create(class_5321.createRegistryKey(class_2960.withDefaultNamespace("dimension_type")),
            class_2960.withDefaultNamespace("overworld")),
        class_2960.withDefaultNamespace("overworld"));

    public final boolean field_9236;
    public final boolean isClientSide;
    public final class_5819 field_9229;
    public final class_5819 random;
    private final MinecraftServer server;
    private final class_1928 gameRules = new class_1928();
    protected long gameTime;
    /** Non-air block states by packed position; absent means air. */
    protected final Map<Long, class_2680> states = new HashMap<>();
    protected final Map<Long, class_2586> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private int updateDepth;

    protected class_1937(MinecraftServer server, boolean isClientSide) {
        this.server = server;
        this.field_9236 = isClientSide;
        this.isClientSide = isClientSide;
        this.field_9229 = class_5819.create();
        this.random = field_9229;
    }

    protected static long key(class_2338 pos) {
        return ((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | (pos.getY() & 0xFFFL);
    }

    protected static class_2338 fromKey(long key) {
        return new class_2338((int) (key >> 38), (int) (key << 52 >> 52), (int) (key << 26 >> 38));
    }

    private static class_2680 air() {
        return class_2246.field_10124.defaultBlockState();
    }

    public long method_8510() {
        return gameTime;
    }

    public long getGameTime() {
        return method_8510();
    }

    public class_1928 method_8450() {
        return gameRules;
    }

    public class_1928 getGameRules() {
        return method_8450();
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public class_5455 method_30349() {
        return server != null ? server.registryAccess() : class_5455.EMPTY;
    }

    /**
     * Every level here reports the overworld dimension type, whereas Minecraft's Level returns the
     * type it was built with.
     */
    public class_6880<class_2960> method_40134() {
        return OVERWORLD_TYPE;
    }

    public class_6880<class_2960> dimensionTypeRegistration() {
        return method_40134();
    }

    // ---- blocks

    @Override
    public boolean method_31606(class_2338 pos) {
        return pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Outside the build height this gives ordinary air, where Minecraft's Level gives void
        // air.
        class_2680 state = states.get(key(pos));
        return state != null ? state : air();
    }

    @Override
    public boolean method_22347(class_2338 pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * Sets the block: the old block's onRemove, then the new one's onPlace, then its block entity
     * (kept when the block entity type still fits, else made through newBlockEntity). Flag 1 tells
     * the six neighbours through updateShape; a neighbour that turns to air is destroyed, with drops
     * unless flag 32 is set.
     */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        class_2338 at = pos.immutable();
        class_2680 old = getBlockState(at);
        if (old == state) {
            return false;
        }
        long key = key(at);
        if (state.isAir()) {
            states.remove(key);
        } else {
            states.put(key, state);
        }
        if (!isClientSide) {
            old.onRemove(this, at, state, false);
            state.onPlace(this, at, old, false);
        }
        if (state.hasBlockEntity()) {
            class_2586 blockEntity = blockEntities.get(key);
            if (blockEntity != null && blockEntity.getType().isValid(state)) {
                blockEntity.setBlockState(state);
            } else {
                blockEntity = ((class_2343) state.getBlock()).newBlockEntity(at, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            }
        } else if (blockEntities.containsKey(key)) {
            removeBlockEntity(at);
        }
        // Here flag 1 starts the updateShape pass on the neighbours, and neighborChanged is never
        // called. In Minecraft flag 1 sends neighborChanged, and shape updates run unless flag 16
        // is set.
        if ((flags & 1) != 0 && updateDepth < 512) {
            updateDepth++;
            try {
                updateNeighbourShapes(at, state, flags);
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    private void updateNeighbourShapes(class_2338 pos, class_2680 state, int flags) {
        for (class_2350 direction : class_2350.values()) {
            class_2338 neighbourPos = pos.relative(direction);
            class_2680 neighbour = getBlockState(neighbourPos);
            if (neighbour.isAir()) {
                continue;
            }
            class_2680 updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
            if (updated != neighbour) {
                if (updated.isAir()) {
                    destroyBlock(neighbourPos, (flags & 32) == 0);
                } else {
                    setBlock(neighbourPos, updated, flags & ~32);
                }
            }
        }
    }

    /**
     * This always sets air with flags 3 and ignores movedByPiston and any fluid. Minecraft's
     * removeBlock leaves the fluid's own block and adds flag 64 when the block is moved by a
     * piston.
     */
    public boolean method_8650(class_2338 pos, boolean movedByPiston) {
        return setBlock(pos, air(), 3);
    }

    public boolean removeBlock(class_2338 pos, boolean movedByPiston) {
        return method_8650(pos, movedByPiston);
    }

    /** Drops the block's loot (with its block entity) when asked, then sets air. */
    @Override
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            class_2248.dropResources(state, this, pos.immutable(), state.hasBlockEntity() ? getBlockEntity(pos) : null);
        }
        // Unlike Minecraft's destroyBlock, there is no break particle or sound event, and no
        // fluid's block is left behind.
        return setBlock(pos, air(), 3);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2586 blockEntity = blockEntities.get(key(pos));
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    public void setBlockEntity(class_2586 blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        class_2586 old = blockEntities.put(key(blockEntity.getBlockPos()), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(class_2338 pos) {
        class_2586 blockEntity = blockEntities.remove(key(pos));
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
    }

    /** Every block entity of the level, in the order they were added. */
    public List<class_2586> getBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    // ---- collision

    @Override
    public boolean method_39454(class_1297 entity, class_238 box) {
        return blocksCollide(box);
    }

    @Override
    public boolean noCollision(class_1297 entity, class_238 box) {
        return !blocksCollide(box);
    }

    /**
     * Only block collision shapes count, and the entity argument is ignored. Minecraft's collision
     * checks also use the entity's collision context, entities that act as solid, and the world
     * border.
     */
    private boolean blocksCollide(class_238 box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = states.get(key(pos));
                    if (state != null && state.getCollisionShape(this, pos)
                            .intersects(x, y, z, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- entities

    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity.isRemoved()) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity.getId());
    }

    public List<class_1297> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> getEntitiesOfClass(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        return method_8390(type, box, predicate);
    }

    public <T extends class_1297> List<T> getEntitiesOfClass(Class<T> type, class_238 box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    // ---- NeoForge's additions (ILevelExtension)

    public <T, C> T getCapability(BlockCapability<T, C> capability, class_2338 pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Capabilities are looked up afresh on every call here, so there is no cache to drop. */
    public void invalidateCapabilities(class_2338 pos) {
    }
}
