/*
 * Stand-in for the document-capture SDK (com.onfido.android.sdk.capture): not served here; on a
 * device it runs its own camera screens and talks to the vendor's service. Only the members the
 * project calls. The capture runs in another activity, started for a result; its outcome comes
 * back through the activity result, as the device's would, and Onfido.handleActivityResult reads
 * it (see OnfidoFactory.kt for the extras).
 */
package com.onfido.android.sdk.capture.upload

import com.onfido.android.sdk.capture.DocumentType

/** What a finished capture uploaded; document is null when no document was captured. */
class Captures(val document: Document? = null) {
    class Document(val front: DocumentSide?, val back: DocumentSide?)
}

/** One uploaded side of a document: the vendor's id for it and the document's type. */
class DocumentSide(val id: String, val type: DocumentType)
