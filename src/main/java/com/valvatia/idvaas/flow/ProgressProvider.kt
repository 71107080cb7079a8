/*
 * Lets a caller register a callback for progress state changes.
 */
package com.valvatia.idvaas.flow

interface ProgressProvider {
    fun setProgressListener(progressChangedCallback: ProgressChangedCallback)
}
