// Stand-in for Minecraft 1.21.1 ServerLevel (class_3218): the server's level, ticked by the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    /** Vanilla's randomTickSpeed of 3 picks per 16x16x16 section: each block's chance per tick is 3/4096. */
    private static final int RANDOM_TICKS_PER_SECTION = 3;

    public class_3218(MinecraftServer server) {
        super(server, false);
    }

    /**
     * One game tick: game time, block entity tickers (from their block's getTicker), random ticks of
     * randomly ticking blocks, then entities.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        for (class_2586 blockEntity : getBlockEntities()) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            class_2338 pos = blockEntity.getBlockPos();
            class_2680 state = getBlockState(pos);
            if (state.getBlock() instanceof class_2343 entityBlock && blockEntity.getType().isValid(state)) {
                class_5558 ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, pos, state, blockEntity);
                }
            }
        }
        for (Map.Entry<Long, class_2680> entry : new ArrayList<>(states.entrySet())) {
            class_2680 state = entry.getValue();
            if (state.isRandomlyTicking() && random.nextInt(4096) < RANDOM_TICKS_PER_SECTION) {
                class_2338 pos = fromKey(entry.getKey());
                if (getBlockState(pos) == state) {
                    state.randomTick(this, pos, random);
                }
            }
        }
        for (class_1297 entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
