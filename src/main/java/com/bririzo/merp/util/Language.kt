/*
 * Enumerates supported languages keyed by locale code, with lookup by code, a code-sorted list and
 * a display label.
 */
package com.bririzo.merp.util

enum class Language(val value: String) {
    ENGLISH("en"),
    VIETNAMESE("vi"),
    SPANISH("es"),
    LITHUANIAN("lt"),
    CHINESE("zh"),
    GERMAN("de"),
    DANISH("da"),
    ROMANIAN("ro"),
    ARABIC("ar"),
    NORWEGIAN_BOKMAL("nb"),
    UKRAINIAN("uk"),
    FRENCH("fr"),
    ITALIAN("it"),
    NETHERLANDS("nl"),
    JAPANESE("ja"),
    TURKISH("tr"),
    THAI("th"),
    RUSSIAN("ru"),
    POLISH("pl"),
    MONGOLIAN("mn"),
    FLEMISH("nl-BE"),
    HUNGARIAN("hu"),
    LATVIAN("lv"),
    SLOVAK("sk"),
    CROATIAN("hr-HR"),
    FINNISH("fi"),
    CZECH("cs"),
    KOREAN("ko"),
    PORTUGUESE("pt-PT");

    companion object {
        @JvmStatic
        operator fun get(value: String): Language? {
            // Exact, case-sensitive code match; an unknown code gives null.
            return entries.find { it.value == value }
        }

        @JvmStatic
        fun getSortedLanguages(): List<Language> = entries.sortedBy { it.value }
    }

    /**
     * For example, FLEMISH gives "NL-BE - FLEMISH".
     */
    fun getLabel(): String = "${value.uppercase()} - $name"
}
