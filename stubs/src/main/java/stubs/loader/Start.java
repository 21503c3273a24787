// Stand-in for the game's start: boots the mod through the loader named by the argument, then starts a server with one level and one player.
package stubs.loader;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket;
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import team.reborn.energy.api.EnergyStorage;
import team.reborn.energy.api.base.SimpleEnergyStorage;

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

        // A plain battery block, with the energy storage another mod would offer there on this loader.
        class_2248 batteryBlock = new class_2248(class_4970.class_2251.method_9637());
        LongSupplier received;
        if (loader.equals("fabric")) {
            SimpleEnergyStorage battery = new SimpleEnergyStorage(100000, 1000, 1000);
            EnergyStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, side) -> battery, batteryBlock);
            received = () -> battery.amount;
        } else {
            net.neoforged.neoforge.energy.EnergyStorage battery = new net.neoforged.neoforge.energy.EnergyStorage(100000, 1000, 1000);
            // NeoForge builds this event and posts it to each mod bus itself; here it is built and
            // called directly, with no listener.
            new RegisterCapabilitiesEvent().registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, blockEntity, side) -> battery, batteryBlock);
            received = battery::getEnergyStored;
        }

        // Ground to stand on; the player places a Poke Generator with the battery beside it.
        class_2338.betweenClosed(new class_2338(-8, 63, -8), new class_2338(8, 63, 8))
            .forEach(pos -> server.overworld().setBlock(pos, class_2246.DIRT.defaultBlockState(), 2));
        class_2338 generator = new class_2338(0, 64, 0);
        player.setItemInHand(class_1268.MAIN_HAND, new class_1799(class_7923.ITEM.get(class_2960.method_60655("cobblemon_workforce", "poke_generator"))));
        player.placeBlock(generator);
        player.setItemInHand(class_1268.MAIN_HAND, new class_1799(batteryBlock));
        player.placeBlock(generator.relative(class_2350.EAST));

        // An Electric Pokémon in the player's PC, pastured through the screen a right-click opens.
        Pokemon pikachu = new Pokemon(new Species("Pikachu", Map.of(Stats.SPECIAL_ATTACK, 110), ElementalTypes.INSTANCE.getELECTRIC(), null, 70), 50);
        Cobblemon.INSTANCE.getStorage().getPC(player).add(pikachu);
        player.setItemInHand(class_1268.MAIN_HAND, class_1799.field_8037);
        player.useBlock(generator);
        UUID pastureId = CobblemonNetwork.INSTANCE.sentTo(player).stream().filter(OpenPasturePacket.class::isInstance)
            .map(OpenPasturePacket.class::cast).reduce((first, last) -> last).orElseThrow().getPastureId();
        CobblemonNetwork.INSTANCE.sendToServer(player, new PasturePokemonPacket(pikachu.getUuid(), pastureId));

        server.tick(100);
        player.getReceivedMessages().forEach(line -> LOGGER.info("Chat: {}", line));
        LOGGER.info("The battery received {} RF", received.getAsLong());
    }
}
