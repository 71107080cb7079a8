/*
 * Receives progress state changes, with an optional soft-close callback that defaults to null.
 */
package com.valvatia.idvaas.flow

interface ProgressChangedCallback {
    fun progressChanged(progressState: ProgressState, onClickListener: SoftCloseIgniteCallback? = null)
}
