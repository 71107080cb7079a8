/*
 * Contract for pluggable parts: set up once, then receive events.
 */
package com.valvatia.ignitev2.orchestrator.modules

interface Module {
    fun initialize()
    fun onEvent(event: ModuleEvent)
}
