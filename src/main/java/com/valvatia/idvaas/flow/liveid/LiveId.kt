/*
 * Pairs a liveness result with a document, which may be missing.
 */
package com.valvatia.idvaas.flow.liveid

import com.valvatia.idvaas.flow.document.Document
import com.valvatia.idvaas.flow.liveness.Liveness

data class LiveId(
    val liveness: Liveness,
    val document: Document? = null
)
