/*
 * Routes UnpastureAllPokemonPacket to the mod's workforce blocks ahead of Cobblemon's
 * UnpastureAllPokemonHandler. The injected method runs first in handle and asks the eight bridges,
 * in a fixed sequence, whether they handle the packet. A true answer ends the chain and cancels
 * the original handler, so exactly one side processes the request. If all bridges return false,
 * nothing here changes the packet and Cobblemon's own unpasture-all logic proceeds. Adding a new
 * block type means adding its bridge to this chain and to the three sibling mixins.
 */
package com.selvomex.cobblemon_workforce.mixin;

import com.cobblemon.mod.common.net.messages.server.pasture.UnpastureAllPokemonPacket;
import com.cobblemon.mod.common.net.serverhandling.pasture.UnpastureAllPokemonHandler;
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

@Mixin(UnpastureAllPokemonHandler.class)
public class UnpastureAllPokemonHandlerMixin {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void CobblemonWorkforce$handleWorkforceBlocks(UnpastureAllPokemonPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // Order matters: generator is tried first and lumber last. Because || short-circuits, a
        // bridge further down the list is reached only when every earlier one returned false.
        if (PokeGeneratorPastureBridge.handleUnpastureAllPokemon(packet, server, player)
                || PokeFarmPastureBridge.handleUnpastureAllPokemon(packet, server, player)
                || PokeVacuumPastureBridge.handleUnpastureAllPokemon(packet, server, player)
                || PokeMinerPastureBridge.handleUnpastureAllPokemon(packet, server, player)
                || PokeCrusherPastureBridge.handleUnpastureAllPokemon(packet, server, player)
                || PokeBreederPastureBridge.handleUnpastureAllPokemon(packet, server, player)
                || PokeFurnacePastureBridge.handleUnpastureAllPokemon(packet, server, player)
                || PokeLumberPastureBridge.handleUnpastureAllPokemon(packet, server, player)) {
            // Cancelling keeps Cobblemon's handler from running its own unpasture-all on the same
            // request a second time.
            ci.cancel();
        }
    }
}
