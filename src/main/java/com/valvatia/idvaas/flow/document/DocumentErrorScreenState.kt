/*
 * UI state for the document error screen; by default it is hidden, offers no retry and has no
 * progress.
 */
package com.valvatia.idvaas.flow.document

import com.valvatia.identity.R
import com.valvatia.idvaas.flow.ProgressState

data class DocumentErrorScreenState(
    val showErrorScreen: Boolean = false,
    val title: Int = R.string.error_validation_document_title_can_retry,
    val subtitle: Int? = null,
    val showRetry: Boolean = false,
    val swapButtons: Boolean = false,
    val progressState: ProgressState = ProgressState.Gone
)
