/*
 * Reads a URL from JSON text, preferring "url" under the version key, else the top-level "url";
 * empty text gives null.
 */
package com.valvatia.idvaas.shared.util

import org.json.JSONObject

fun String.getFaceAuthUrl(version: String): String? =
    if (this.isNotEmpty()) JSONObject(this).let { it.takeIf { it.has(version) } }
        ?.getJSONObject(version)
        ?.getString("url") ?: JSONObject(this).getString("url")
    else null
