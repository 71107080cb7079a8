/*
 * Holds one user detail shown for confirmation, with optional choice values.
 */
package com.valvatia.idvaas.flow.confirm

data class ConfirmDetail(
    val ucaName: String,
    val name: String,
    val value: String,
    val confirmDetailDataType: ConfirmDetailDataType,
    val typeValues: List<String> = listOf()
)
