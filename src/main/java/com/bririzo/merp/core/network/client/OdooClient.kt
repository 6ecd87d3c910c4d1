package com.bririzo.merp.core.network.client

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Converts a plain value (primitives, iterables and maps, nested as needed) into a [JsonElement].
 * Map keys are stringified; anything else unknown falls back to its string form.
 */
internal fun anyToJson(value: Any?): JsonElement = when (value) {
    // JsonElement is matched before Iterable and Map, so a JsonArray or JsonObject passes through
    // unchanged.
    null -> JsonNull
    is JsonElement -> value
    is Boolean -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is String -> JsonPrimitive(value)
    is Iterable<*> -> buildJsonArray {
        value.forEach { add(anyToJson(it)) }
    }
    is Map<*, *> -> buildJsonObject {
        // A null key becomes "null". Keys with the same string form, such as 1 and "1", keep only
        // the last value.
        value.forEach { (key, entryValue) -> put(key.toString(), anyToJson(entryValue)) }
    }
    else -> JsonPrimitive(value.toString())
}
