/*
 * A captured document, where either side may be null.
 */
package com.valvatia.idvaas.flow.document

data class Document(val front: DocumentSide?, val back: DocumentSide?)
