/*
 * Adapts a PokeGeneratorEnergyExporter into a bound one-argument function, so each call hands a
 * PokeGeneratorBlockEntity to that exporter's invalidate method.
 */
package com.selvomex.cobblemon_workforce.fabric

import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches Function1; the name and JVM signature only describe the target and play no part
 * in the call.
 */
private class PokeGeneratorInvalidateReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    PokeGeneratorEnergyExporter::class.java,
    "invalidate",
    "invalidate(Lcom/selvomex/cobblemon_workforce/block/entity/PokeGeneratorBlockEntity;)V",
    0
), Function1<PokeGeneratorBlockEntity, Unit> {
    override fun invoke(p0: PokeGeneratorBlockEntity) {
        (receiver as PokeGeneratorEnergyExporter).invalidate(p0)
    }
}
