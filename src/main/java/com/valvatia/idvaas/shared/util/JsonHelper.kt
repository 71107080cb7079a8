/*
 * Converts between org.json objects, Gson trees and JSON strings. jsonToGson serialises a
 * JSONObject to text and reparses it through parse.
 */
package com.valvatia.idvaas.shared.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

object JsonHelper {
    fun jsonToGson(json: JSONObject?): JsonObject? {
        return if (json == null) null else parse(json.toString())
    }

    fun parse(json: String?): JsonObject? {
        if (json == null) {
            return null
        }

        // Malformed text gives null instead of throwing, but valid non-object JSON, like an array,
        // makes asJsonObject throw uncaught.
        return try {
            JsonParser().parse(json).asJsonObject
        } catch (e: JsonParseException) {
            null
        }
    }

    fun toJson(src: Any): String {
        val gson = Gson()
        return gson.toJson(src)
    }

    fun fromJson(json: String): Map<String, String> {
        val gson = Gson()
        val type = object : TypeToken<Map<String, String>>() {}.type
        // Expects a JSON object whose values read as strings.
        return gson.fromJson(json, type)
    }

    fun String.toPrettyJson(indentSpaces: Int = 2): String {
        // Throws JSONException when the text is not a JSON object.
        val json = JSONObject(this)
        return json.toString(indentSpaces)
    }
}
