/*
 * Scope request kinds; each carries a display string that differs from its enum name.
 */
package com.valvatia.idvaas.service.sip

enum class ScopeRequestType(val value: String) {
    DOCUMENT("Document"),
    DOCUMENT_WITH_EVIDENCE("Document with evidence"),
    PHONE_AND_DOCUMENT("Phone & Document"),
    PHONE("Phone")
}
