/*
 * Pairs a document type string with an id, as a data class.
 */
package com.valvatia.idvaas.flow.document

data class DocumentSide(val docType: String, val id: String)
