// Stand-in for the game's start: boots the mod through the loader named by the argument, then starts a server with one level and one player.
package stubs.loader;

public final class Start {
    private Start() {}

    public static void main(String[] args) {
        String loader = args.length > 0 ? args[0] : "fabric";
        switch (loader) {
            case "fabric" -> FabricStart.boot();
            case "neoforge" -> NeoForgeStart.boot();
            default -> throw new IllegalArgumentException("Unknown loader " + loader + " (fabric or neoforge)");
        }
        // TODO(lead): start H-C's stand-in server here (net.minecraft.server.MinecraftServer with one level and one player,
        // class_3222) once it exists; the Generator issue adds the player's steps.
    }
}
