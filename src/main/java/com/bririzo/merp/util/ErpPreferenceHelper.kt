package com.bririzo.merp.util

/**
 * Preference helper which is not tied to Android context
 */
class ErpPreferenceHelper(private val preferenceHelper: PreferenceHelper) {

    /**
     * Read through on every access, so later changes in PreferenceHelper are seen.
     */
    val autoValidate: Boolean
        get() = preferenceHelper.autoValidate

    fun hasAccessToPrice() = preferenceHelper.hasAccessToPrice()
}
