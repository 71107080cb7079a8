/*
 * Pairs a progress state with an optional callback for the soft-close action.
 */
package com.valvatia.idvaas.ui.progress

import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.flow.SoftCloseIgniteCallback

data class Progress (
    val progressState: ProgressState,
    val closeVerificationCallback: SoftCloseIgniteCallback? = null) {
}
