/*
 * Converts kotlinx JSON trees into plain Kotlin values recursively: objects become maps, arrays
 * become lists, JSON null becomes null, and primitives become String, Long, Double or Boolean.
 */
package com.bririzo.merp.core.network

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

fun JsonObject.toAnyMap(): Map<String, Any?> =
    mapValues { (_, value) -> value.toAnyValue() }

fun JsonElement.toAnyValue(): Any? = when (this) {
    is JsonNull -> null
    is JsonObject -> toAnyMap()
    is JsonArray -> map { it.toAnyValue() }
    is JsonPrimitive -> when {
        // Quoted strings stay text even when they look numeric, so "42" stays the String "42".
        isString -> content
        // Integral values are tried first, so 3 becomes Long 3 while 3.5 fails here and becomes
        // Double 3.5.
        longOrNull != null -> longOrNull!!
        doubleOrNull != null -> doubleOrNull!!
        booleanOrNull != null -> booleanOrNull!!
        else -> content
    }
}
