/*
 * Kinds of value a confirmation detail holds: free text, date or choice.
 */
package com.valvatia.idvaas.flow.confirm

enum class ConfirmDetailDataType {
    TEXT,
    DATE,
    TYPE
}
