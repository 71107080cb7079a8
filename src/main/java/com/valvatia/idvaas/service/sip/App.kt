package com.valvatia.idvaas.service.sip

/**
 * The requesting app, sent as "app" in the scope request body.
 */
data class App(
    val id: String
)
