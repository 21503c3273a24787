/*
 * Hooks the random tick of class_2344. Where PokeFarmBlockEntity.isWateredByAssistant accepts the
 * position, the block's field_11009 property is raised to 7 and the original tick is skipped; at
 * other positions the block ticks unchanged.
 */
package com.selvomex.cobblemon_workforce.mixin;

import com.selvomex.cobblemon_workforce.block.entity.PokeFarmBlockEntity;

import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2344.class)
public class FarmBlockMixin {
    @Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
    private void CobblemonWorkforce$keepMoistNearPokeFarm(class_2680 state, class_3218 level, class_2338 pos,
            class_5819 random, CallbackInfo ci) {
        // Returning without cancelling lets the original randomTick run normally for blocks the
        // assistant check does not cover.
        if (!PokeFarmBlockEntity.isWateredByAssistant(level, pos)) {
            return;
        }
        // Writes only when the value is below 7: for example 4 becomes 7, while 7 is left as is
        // and no block update is made.
        if (state.method_11654(class_2344.field_11009) < 7) {
            level.method_8652(pos, state.method_11657(class_2344.field_11009, 7), 2);
        }
        // Cancelling at HEAD skips the whole original randomTick body, even when no write
        // happened, so that body never runs at these positions.
        ci.cancel();
    }
}
