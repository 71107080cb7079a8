package com.valvatia.ignitev2.orchestrator.modules

/**
 * An event handed to every [Module] through onEvent.
 */
open class ModuleEvent
