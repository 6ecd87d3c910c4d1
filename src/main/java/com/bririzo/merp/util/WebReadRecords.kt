package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Returns this value as an [ErpRecord] if it already is one or is a map with only [String] keys,
 * otherwise null.
 */
fun Any.asErpRecord(): ErpRecord? {
    if (this is ErpRecord) return this
    if (this !is Map<*, *>) return null
    // An empty map has no keys to reject, so it becomes an empty record.
    if (isNotEmpty() && any { it.key !is String }) return null
    @Suppress("UNCHECKED_CAST")
    return ErpRecord(this as Map<String, Any?>)
}

fun ErpRecord.nestedRecord(field: String): ErpRecord? =
    this[field]?.asErpRecord()

/**
 * Null when the field isn't iterable; null or non-record elements are dropped.
 */
fun ErpRecord.nestedRecords(field: String): List<ErpRecord>? =
    (this[field] as? Iterable<*>)?.mapNotNull { it?.asErpRecord() }
