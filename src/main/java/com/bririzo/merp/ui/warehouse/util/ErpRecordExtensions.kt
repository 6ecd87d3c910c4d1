/*
 * Extensions that read ERP records and warehouse models: map-style field access, a cluster-picking
 * note check, summed pack quantities, id filtering and collection, counting repeats of a known
 * code in a scan, and deriving lot dates from an expiry date.
 */
package com.bririzo.merp.ui.warehouse.util

import androidx.core.text.HtmlCompat
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.ValueHelper
import java.util.Date
import java.util.Locale

operator fun <T : ErpRecord> T.get(key: String): Any {
    return get(key)
}

operator fun <T : ErpRecord> T.set(key: String, value: Any) {
    put(key, value)
}

/**
 * False for a null or empty note; otherwise true when the note reads the fixed phrase, ignoring
 * case and outer spaces, either as plain text or after HTML markup is stripped.
 */
fun StockPicking.isClusterPickingWasCreated(): Boolean {
    return note
        ?.takeIf { it.isNotEmpty() }
        ?.let {
            it.lowercase().trim() == "cluster picking was created"
                    || HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT)
                .toString()
                .trim()
                .lowercase() == "cluster picking was created"
        } ?: false
}

/**
 * Sums each nested operation's own full quantity, so nesting is followed recursively; a null or
 * empty nested list falls back to this operation's productQTY.
 */
val PackOperation.productQTYFull: Float
    get() = packOperationsOdoo11?.ifEmpty { null }?.fold(0f) { sum, operation -> sum + operation!!.productQTYFull } ?: productQTY

fun Pair<Long, String>.toErpIdPair(): ErpIdPair {
    return ErpIdPair(ErpId.erpIdWithData(this.first), this.second)
}

/**
 * An empty id list yields an empty result rather than all records.
 */
fun <T : ErpRecord> List<T>.filterByIds(ids: List<ErpId>): List<T> {
    return filter { record ->
        ids.isNotEmpty() && ids.any { ValueHelper.eq(it, record.id) }
    }
}

/**
 * Records without the pair are skipped, and repeated ids are kept once in first-seen order.
 */
fun <T : ErpRecord> List<T>.getErpIdsFromPairs(field: String): List<ErpId> {
    return mapNotNull {
        it.getErpIdPair(field)?.key
    }.distinct()
}

// Returns how many times the first matching code repeats in the scanned code, or 0 if it does not fill it exactly
fun ProductVariant.countCodeMatches(code: String): Int {
    val normalizedCode = code.trim()
    // Sources are tried in the order barcode, internal reference, name, then additional barcodes,
    // and the first prefix wins even if a later one would fill the code. For example, barcode "AB"
    // with code "ABABAB" chunks to three "AB" parts and gives 3, while "ABABA" leaves a final "A"
    // and gives 0.
    val match = barcode.takeIf {
        !it.isNullOrEmpty() && normalizedCode.startsWith(it)
    }
        ?: internalReference.takeIf {
            !it.isNullOrEmpty() && normalizedCode.startsWith(it)
        }
        ?: name.takeIf {
            !it.isNullOrEmpty() && normalizedCode.startsWith(it)
        }
        ?: additionalBarcodes?.firstNotNullOfOrNull {
            it?.name.takeIf { name -> !name.isNullOrEmpty() && normalizedCode.startsWith(name) }
        }
    return match?.let {
        val parts = normalizedCode.chunked(it.length)
        if (parts.all { part -> part == it }) {
            parts.size
        } else {
            0
        }
    } ?: 0
}

fun ErpRecord.countCodeMatchesInName(code: String): Int {
    return countCodeMatchesInFields(arrayOf("name"), code)
}

fun ErpRecord.countCodeMatchesInFields(fields: Array<String>, code: String): Int {
    val normalizedCode = code.trim()

    fun matchIn(fields: Array<String>): String? {
        fields.forEach { fieldName ->
            getStringValue(fieldName)?.takeIf { value ->
                value.isNotEmpty() && normalizedCode.startsWith(value)
            }?.let { return it }
        }
        return null
    }
    return matchIn(fields)?.let {
        val parts = normalizedCode.chunked(it.length)
        if (parts.all { part -> part == it }) {
            parts.size
        } else {
            0
        }
    } ?: 0
}

/**
 * Builds a new record holding only the dates whose day counts exist on this record, each being
 * expDate moved back by that many days; for example, removal_time 5 gives a removal_date five days
 * before expDate. The receiver is not changed.
 */
fun ErpRecord.getLotDates(expDate: Date): ErpRecord {
    val date = HashMap<String, Any?>(3)
    getIntegerValue("removal_time")?.let {
        date.put("removal_date", ValueHelper.getDateToPutOdoo(ValueHelper.addDay(expDate, -it)))
    }

    getIntegerValue("alert_time")?.let {
        date.put("alert_date", ValueHelper.getDateToPutOdoo(ValueHelper.addDay(expDate, -it)))
    }

    getIntegerValue("use_time")?.let {
        date.put("use_date", ValueHelper.getDateToPutOdoo(ValueHelper.addDay(expDate, -it)))
    }

    return ErpRecord(date)
}
