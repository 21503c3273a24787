// Stand-in for the game's start: boots the mod through the loader named by the argument, then starts a server with one level and one player.
package stubs.loader;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Start {
    private static final Logger LOGGER = LoggerFactory.getLogger("Start");

    private Start() {}

    public static void main(String[] args) {
        String loader = args.length > 0 ? args[0] : "fabric";
        switch (loader) {
            case "fabric" -> FabricStart.boot();
            case "neoforge" -> NeoForgeStart.boot();
            default -> throw new IllegalArgumentException("Unknown loader " + loader + " (fabric or neoforge)");
        }
        MinecraftServer server = new MinecraftServer();
        class_3222 player = server.addPlayer("Player");
        server.tick();
        LOGGER.info("Server started through {}: one level, {} joined", loader, player.getGameProfile().getName());
    }
}
