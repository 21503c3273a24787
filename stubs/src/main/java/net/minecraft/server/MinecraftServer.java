// Stand-in for Minecraft 1.21.1 MinecraftServer: one overworld level, its players, ticking.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1928;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

public class MinecraftServer {
    private final class_3218 overworld;
    private final List<class_3222> players = new ArrayList<>();
    private int tickCount;

    public MinecraftServer() {
        overworld = new class_3218(this);
    }

    public class_3218 overworld() {
        return overworld;
    }

    /**
     * This stub always gives an empty registry access, whereas a real server gives the registries
     * it has loaded.
     */
    public class_5455.class_6890 method_30611() {
        return class_5455.EMPTY;
    }

    public class_5455.class_6890 registryAccess() {
        return method_30611();
    }

    public class_1928 getGameRules() {
        return overworld.getGameRules();
    }

    /** Joins a player with the offline-mode id of that name. */
    public class_3222 addPlayer(String name) {
        return addPlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** Joins a player into the overworld. */
    public class_3222 addPlayer(String name, UUID id) {
        class_3222 player = new class_3222(this, overworld, new GameProfile(id, name));
        players.add(player);
        overworld.addFreshEntity(player);
        return player;
    }

    public void tick() {
        tickCount++;
        overworld.tick();
    }

    /** Runs that many ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }
}
