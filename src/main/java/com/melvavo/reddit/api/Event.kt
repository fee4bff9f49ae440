package com.melvavo.reddit.api

/**
 * A list of handlers: `+=` adds one, `-=` removes the same instance, and calling the event runs them all.
 */
class Event {
    private val handlers = ArrayList<() -> Unit>()

    operator fun plusAssign(handler: () -> Unit) {
        handlers.add(handler)
    }

    operator fun minusAssign(handler: () -> Unit) {
        handlers.remove(handler)
    }

    operator fun invoke() {
        handlers.toList().forEach { it() }
    }
}
