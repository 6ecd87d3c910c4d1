/*
 * Views an ErpRecord as a res.lang record, reading its date and time formats as strings.
 */
package com.bririzo.merp.remote.dto.response.model

class ResLang : ErpRecord {
    constructor(record: ErpRecord) : super(record)

    companion object {
        const val MODEL = "res.lang"
        const val FIELD_TIME_FORMAT = "time_format"
        const val FIELD_DATE_FORMAT = "date_format"
        const val FIELD_CODE = "code"
    }

    /**
     * Both getters read through getStringValue using the matching field key constant.
     */
    fun getDateFormat(): String {
        return this.getStringValue(FIELD_DATE_FORMAT)
    }

    fun getTimeFormat(): String {
        return this.getStringValue(FIELD_TIME_FORMAT)
    }
}
