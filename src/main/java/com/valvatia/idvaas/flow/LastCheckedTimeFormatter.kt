/*
 * Formats an epoch-millisecond string as HH:mm:ss, returning null when it won't parse.
 */
package com.valvatia.idvaas.flow

import org.joda.time.DateTime

object LastCheckedTimeFormatter : (String) -> String? {

    override fun invoke(lastChecked: String) = runCatching {
        val date = DateTime(lastChecked.toLong())
        date.toString("HH:mm:ss")
    }.getOrNull()
}
