package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ResLang
import com.bririzo.merp.remote.dto.response.model.Translation

object TranslationEntityMapper {
    /**
     * Creates [DateTimeFormats] from the formats of the provided translation, if it has language parameters.
     */
    fun from(translation: Translation): DateTimeFormats {
        return DateTimeFormats().apply {
            // Without language parameters, the result keeps DateTimeFormats' default formats.
            translation.languageParameters?.let {
                dateFormatOriginal = it.dateFormat
                timeFormatOriginal = it.timeFormat
            }
        }
    }

    /**
     * Creates [DateTimeFormats] from the formats of the provided [ResLang].
     */
    fun from(lang: ResLang): DateTimeFormats {
        return DateTimeFormats().apply {
            dateFormatOriginal = lang.getDateFormat()
            timeFormatOriginal = lang.getTimeFormat()
        }
    }
}
