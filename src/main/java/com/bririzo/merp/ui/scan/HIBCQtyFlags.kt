/*
 * Lists the secondary-data qualifier prefixes, each paired with the date layout that follows it,
 * or with null when no date follows. HIBCValidator checks scanned data against these keys to
 * decide how many date characters to read before the lot text.
 */
package com.bririzo.merp.ui.scan

import com.bririzo.merp.ui.scan.util.DateFormat

enum class HIBCQtyFlags(val key: String, val dateFormat: DateFormat? = null) {
    /**
     * The empty key is the fallback used when no other key is a prefix of the data.
     */
    DATE_ONLY(key = "", dateFormat = DateFormat.YYJJJ),
    LOT_ONLY(key = "$"),
    LOT_ONLY_7(key = "$\$7"),
    LOT_DATE("$\$", dateFormat = DateFormat.MMYY),
    LOT_DATE_2("$\$2", dateFormat = DateFormat.MMDDYY),
    LOT_DATE_3("$\$3", dateFormat = DateFormat.YYMMDD),
    LOT_DATE_4("$\$4", dateFormat = DateFormat.YYMMDDHH),
    LOT_DATE_5("$\$5", dateFormat = DateFormat.YYJJJ),
    LOT_DATE_6("$\$6", dateFormat = DateFormat.YYJJJHH),
    SN_ONLY("$+"),
    SN_ONLY_7("$\$+7"),
    SN_DATE("$\$+", dateFormat = DateFormat.MMYY),
    SN_DATE_2("$\$+2", dateFormat = DateFormat.MMDDYY),
    SN_DATE_3("$\$+3", dateFormat = DateFormat.YYMMDD),
    SN_DATE_4("$\$+4", dateFormat = DateFormat.YYMMDDHH),
    SN_DATE_5("$\$+5", dateFormat = DateFormat.YYJJJ),
    SN_DATE_6("$\$+6", dateFormat = DateFormat.YYJJJHH),
}
