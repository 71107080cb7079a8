/*
 * Receives a single signal once the loading screen has been created.
 */
package com.valvatia.idvaas.ui.progress

interface LoadingActivityListener {
    fun onLoaded()
}
