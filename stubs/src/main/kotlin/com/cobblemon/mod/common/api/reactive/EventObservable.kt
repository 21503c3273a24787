// Stand-in for Cobblemon's EventObservable (subscribers called for each emitted event).
package com.cobblemon.mod.common.api.reactive

class EventObservable<T> {
    private val handlers = mutableListOf<(T) -> Unit>()

    fun subscribe(handler: (T) -> Unit) {
        handlers += handler
    }

    fun emit(vararg events: T) {
        for (event in events) handlers.toList().forEach { it(event) }
    }
}
