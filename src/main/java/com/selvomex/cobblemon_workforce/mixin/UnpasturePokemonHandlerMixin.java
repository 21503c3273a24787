/*
 * Gives the mod's workforce blocks first claim on UnpasturePokemonPacket before Cobblemon's
 * UnpasturePokemonHandler handles it. At the head of handle, the packet, server and player go to
 * each bridge's handleUnpasturePokemon in a fixed order. The first bridge to return true owns the
 * request, and the original handler is cancelled. If none returns true, the original method
 * continues with no side effects from this hook beyond the bridge calls themselves. The chain uses
 * the same bridge order as the other three pasture mixins.
 */
package com.selvomex.cobblemon_workforce.mixin;

import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket;
import com.cobblemon.mod.common.net.serverhandling.pasture.UnpasturePokemonHandler;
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

@Mixin(UnpasturePokemonHandler.class)
public class UnpasturePokemonHandlerMixin {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void CobblemonWorkforce$handleWorkforceBlocks(UnpasturePokemonPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // Short-circuit evaluation means at most one bridge returns true per packet. Bridges after
        // the claiming one are never invoked.
        if (PokeGeneratorPastureBridge.handleUnpasturePokemon(packet, server, player)
                || PokeFarmPastureBridge.handleUnpasturePokemon(packet, server, player)
                || PokeVacuumPastureBridge.handleUnpasturePokemon(packet, server, player)
                || PokeMinerPastureBridge.handleUnpasturePokemon(packet, server, player)
                || PokeCrusherPastureBridge.handleUnpasturePokemon(packet, server, player)
                || PokeBreederPastureBridge.handleUnpasturePokemon(packet, server, player)
                || PokeFurnacePastureBridge.handleUnpasturePokemon(packet, server, player)
                || PokeLumberPastureBridge.handleUnpasturePokemon(packet, server, player)) {
            // Skipping the original body stops Cobblemon from also trying to unpasture a Pokémon
            // that a bridge has already handled.
            ci.cancel();
        }
    }
}
