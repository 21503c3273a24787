/*
 * Intercepts Cobblemon's server handler for PasturePokemonPacket so the mod's workforce blocks can
 * claim the packet before the normal pasture logic sees it. The injected method runs at the head
 * of handle and passes the packet, server and player to eight bridge classes in a fixed order. The
 * first bridge that returns true claims the packet, and the original handler is cancelled. If no
 * bridge returns true, Cobblemon's handler runs exactly as it would without this mixin.
 */
package com.selvomex.cobblemon_workforce.mixin;

import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket;
import com.cobblemon.mod.common.net.serverhandling.pasture.PasturePokemonHandler;
import com.selvomex.cobblemon_workforce.pasture.PokeBreederPastureBridge;
import com.selvomex.cobblemon_workforce.pasture.PokeCrusherPastureBridge;
import com.selvomex.cobblemon_workforce.pasture.PokeFarmPastureBridge;
import com.selvomex.cobblemon_workforce.pasture.PokeFurnacePastureBridge;
import com.selvomex.cobblemon_workforce.pasture.PokeGeneratorPastureBridge;
import com.selvomex.cobblemon_workforce.pasture.PokeLumberPastureBridge;
import com.selvomex.cobblemon_workforce.pasture.PokeMinerPastureBridge;
import com.selvomex.cobblemon_workforce.pasture.PokeVacuumPastureBridge;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PasturePokemonHandler.class)
public class PasturePokemonHandlerMixin {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void CobblemonWorkforce$handleWorkforceBlocks(PasturePokemonPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // The short-circuit || stops at the first true result, so later bridges never see a
        // claimed packet. If two bridges could accept the same packet, the one earlier in this
        // order wins.
        if (PokeGeneratorPastureBridge.handlePasturePokemon(packet, server, player)
                || PokeFarmPastureBridge.handlePasturePokemon(packet, server, player)
                || PokeVacuumPastureBridge.handlePasturePokemon(packet, server, player)
                || PokeMinerPastureBridge.handlePasturePokemon(packet, server, player)
                || PokeCrusherPastureBridge.handlePasturePokemon(packet, server, player)
                || PokeBreederPastureBridge.handlePasturePokemon(packet, server, player)
                || PokeFurnacePastureBridge.handlePasturePokemon(packet, server, player)
                || PokeLumberPastureBridge.handlePasturePokemon(packet, server, player)) {
            // Cancelling stops Cobblemon from also processing a packet that a bridge has already
            // acted on.
            ci.cancel();
        }
    }
}
