/*
 * Copies a flow input map into a Bundle, picking a put method by each value's runtime type. It
 * also converts confirm details to and from their parcelable form.
 */
package com.valvatia.idvaas.model

import android.os.Bundle
import com.valvatia.idvaas.flow.confirm.ConfirmDetail

internal fun Bundle.putFlowInput(flowInput: Map<String, Any>) {
    flowInput.forEach { (key, value) ->
        when (value) {
            is List<*> ->
                if (value.isNotEmpty()) {
                    // The list type is decided by the first element only, and empty lists are not
                    // stored at all.
                    when (value[0]) {
                         is String -> {
                            putStringArrayList(key, ArrayList<String>().apply { addAll(value as Collection<String>) })
                        }
                        is Int -> {
                            putIntegerArrayList(key, ArrayList<Int>().apply { addAll(value as Collection<Int>) })
                        }
                        else -> {
                            putParcelableArrayList(
                                key,
                                ArrayList<ParcelableConfirmDetail>().apply {
                                    // A list whose first element is not a String, Int or
                                    // ConfirmDetail is stored as an empty parcelable list.
                                    addAll((if (value[0] is ConfirmDetail) (value as List<ConfirmDetail>).map { it.toParcelableConfirmDetail() } else listOf()))
                                }
                            )
                        }
                    }
                }
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }
}

fun ConfirmDetail.toParcelableConfirmDetail(): ParcelableConfirmDetail {
    return ParcelableConfirmDetail(this.ucaName, this.name, this.value, this.confirmDetailDataType, this.typeValues)
}

fun ParcelableConfirmDetail.toConfirmDetail(): ConfirmDetail {
    return ConfirmDetail(this.ucaName, this.name, this.value, this.confirmDetailDataType, this.typeValues)
}
