package com.bririzo.merp.ui.warehouse.teammode.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject

// Gson's `JsonElement.asBoolean()` (and asString/asLong/asDouble) throw on JSON `null` and
// other non-matching elements. These helpers check the element kind first and yield null
// instead of throwing.

fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

/**
 * Numbers and booleans give null rather than their text, so 5 never becomes "5".
 */
fun JsonElement.asStringOrNull(): String? =
    if (isJsonPrimitive && asJsonPrimitive.isString) asJsonPrimitive.asString else null

/**
 * A fractional number is cut down to a whole one, so 2.7 comes back as 2.
 */
fun JsonElement.asLongOrNull(): Long? =
    if (isJsonPrimitive && asJsonPrimitive.isNumber) asJsonPrimitive.asLong else null

fun JsonElement.asDoubleOrNull(): Double? =
    if (isJsonPrimitive && asJsonPrimitive.isNumber) asJsonPrimitive.asDouble else null

fun JsonElement.asBooleanOrNull(): Boolean? =
    if (isJsonPrimitive && asJsonPrimitive.isBoolean) asJsonPrimitive.asBoolean else null

/**
 * A missing key and an explicit JSON null both give null, because JsonNull is not a primitive.
 */
fun JsonObject.stringOrNull(key: String): String? = get(key)?.asStringOrNull()

fun JsonObject.longOrNull(key: String): Long? = get(key)?.asLongOrNull()

fun JsonObject.doubleOrNull(key: String): Double? = get(key)?.asDoubleOrNull()

fun JsonObject.booleanOrNull(key: String): Boolean? = get(key)?.asBooleanOrNull()
