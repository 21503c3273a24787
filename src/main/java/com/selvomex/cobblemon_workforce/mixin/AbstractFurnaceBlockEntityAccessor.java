/*
 * Declares Mixin accessors that reach private fields of class_2609 by name. litTime and
 * cookingProgress can be read and written, litDuration can only be set, and cookingTotalTime can
 * only be read.
 */
package com.selvomex.cobblemon_workforce.mixin;

import net.minecraft.class_2609;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2609.class)
public interface AbstractFurnaceBlockEntityAccessor {
    @Accessor("litTime")
    int cobblemon_workforce$getLitTime();

    @Accessor("litTime")
    void cobblemon_workforce$setLitTime(int value);

    @Accessor("litDuration")
    void cobblemon_workforce$setLitDuration(int value);

    @Accessor("cookingProgress")
    int cobblemon_workforce$getCookingProgress();

    @Accessor("cookingProgress")
    void cobblemon_workforce$setCookingProgress(int value);

    @Accessor("cookingTotalTime")
    int cobblemon_workforce$getCookingTotalTime();
}
