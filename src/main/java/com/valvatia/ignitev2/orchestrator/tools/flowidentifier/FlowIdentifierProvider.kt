/*
 * Holds one process-wide mutable flow identifier in a companion object; reset() restores the
 * default.
 */
package com.valvatia.ignitev2.orchestrator.tools.flowidentifier

/**
 * Provides a shared flow identifier
 */
class FlowIdentifierProvider {
    companion object {
        var identifier = "default-ignite"
        fun reset() {
            identifier = "default-ignite"
        }
    }
}
