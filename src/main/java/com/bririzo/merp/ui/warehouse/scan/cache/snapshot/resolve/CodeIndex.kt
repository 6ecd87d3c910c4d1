package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.resolve

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * An immutable, generic code -> records index. Several records can share a code (the same
 * barcode/internal reference assigned to two products, or two lots with one name), so ALL
 * matching records are returned as a list. Empty codes are never indexed.
 */
class CodeIndex<T : ErpRecord> private constructor(
    private val byCode: Map<String, List<T>>,
) {
    /**
     * Unknown codes give an empty list, never null.
     */
    fun lookup(code: String): List<T> = byCode[code].orEmpty()

    class Builder<T : ErpRecord> {
        // Sets collapse repeats, so a record whose name equals its barcode is listed once under
        // that code.
        private val byCode = mutableMapOf<String, MutableSet<T>>()

        fun add(code: String, record: T) = apply {
            // Empty codes are dropped so an empty scan never matches anything.
            if (code.isNotEmpty()) byCode.getOrPut(code) { mutableSetOf() }.add(record)
        }

        fun build(): CodeIndex<T> = CodeIndex(byCode.mapValues { it.value.toList() })
    }

    companion object {
        fun <T : ErpRecord> of(
            records: Iterable<T>,
            codes: (T) -> Iterable<String>,
        ): CodeIndex<T> = Builder<T>().apply {
            for (record in records) for (code in codes(record)) add(code, record)
        }.build()
    }
}
