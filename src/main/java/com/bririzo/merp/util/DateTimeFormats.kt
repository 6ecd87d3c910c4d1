package com.bririzo.merp.util

class DateTimeFormats {
    /**
     * Date format from server
     */
    var dateFormatOriginal: String? = null
        set(value) {
            field = value
            // Clearing the converted copy makes the next dateFormat read convert the new original.
            dateFormatJavaCached = null
        }

    /**
     * Date format converted to Java format which can be used with DateTimeFormatter
     */
    val dateFormat: String?
        get() = dateFormatOriginal?.let {
            // Converted lazily, at most once per original value.
            dateFormatJavaCached ?: ValueHelper.convertDateFormatToJava(it).also { res -> dateFormatJavaCached = res }
        }

    /**
     * Transient keeps the derived copy out of Gson JSON, so only the server originals are stored.
     */
    @Transient
    private var dateFormatJavaCached: String? = null

    /**
     * Time format from server
     */
    var timeFormatOriginal: String? = null
        set(value) {
            field = value
            timeFormatJavaCached = null
        }

    /**
     * Time format converted to Java format which can be used with DateTimeFormatter
     */
    val timeFormat: String?
        get() = timeFormatOriginal?.let {
            timeFormatJavaCached ?: ValueHelper.convertDateFormatToJava(it).also { res -> timeFormatJavaCached = res }
        }

    @Transient
    private var timeFormatJavaCached: String? = null
}
