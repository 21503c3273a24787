/*
 * Lets the mod's workforce blocks take over SetPastureConflictPacket before Cobblemon's
 * SetPastureConflictHandler runs. At the head of handle, each of the eight bridges'
 * handleSetPastureConflict is asked in turn, and only a true answer counts as a claim. A claim
 * cancels the rest of Cobblemon's handler. When every bridge declines, the packet falls through to
 * the original code untouched. The bridge order matches the other pasture handler mixins, so the
 * same block type gets first chance for every pasture packet.
 */
package com.selvomex.cobblemon_workforce.mixin;

import com.cobblemon.mod.common.net.messages.server.pasture.SetPastureConflictPacket;
import com.cobblemon.mod.common.net.serverhandling.pasture.SetPastureConflictHandler;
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

@Mixin(SetPastureConflictHandler.class)
public class SetPastureConflictHandlerMixin {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void CobblemonWorkforce$handleWorkforceBlocks(SetPastureConflictPacket packet, MinecraftServer server, class_3222 player, CallbackInfo ci) {
        // Evaluation stops at the first bridge returning true. For example, if the farm bridge
        // accepts, the vacuum, miner and later bridges are not called for this packet.
        if (PokeGeneratorPastureBridge.handleSetPastureConflict(packet, server, player)
                || PokeFarmPastureBridge.handleSetPastureConflict(packet, server, player)
                || PokeVacuumPastureBridge.handleSetPastureConflict(packet, server, player)
                || PokeMinerPastureBridge.handleSetPastureConflict(packet, server, player)
                || PokeCrusherPastureBridge.handleSetPastureConflict(packet, server, player)
                || PokeBreederPastureBridge.handleSetPastureConflict(packet, server, player)
                || PokeFurnacePastureBridge.handleSetPastureConflict(packet, server, player)
                || PokeLumberPastureBridge.handleSetPastureConflict(packet, server, player)) {
            // Without this cancel, the original conflict handling would also run on a packet
            // already applied to a workforce block.
            ci.cancel();
        }
    }
}
