/*
 * Binds a PokeGeneratorEnergyExporter as a function, so each call passes a
 * PokeGeneratorBlockEntity to that exporter's output method and returns Unit.
 */
package com.selvomex.cobblemon_workforce.fabric

import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class PokeGeneratorOutputReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    PokeGeneratorEnergyExporter::class.java,
    "output",
    "output(Lcom/selvomex/cobblemon_workforce/block/entity/PokeGeneratorBlockEntity;)V",
    0
), Function1<PokeGeneratorBlockEntity, Unit> {
    /**
     * The receiver is stored untyped, so it is cast back here, and a receiver of any other type
     * fails at this cast.
     */
    override fun invoke(p0: PokeGeneratorBlockEntity) {
        (receiver as PokeGeneratorEnergyExporter).output(p0)
    }
}
