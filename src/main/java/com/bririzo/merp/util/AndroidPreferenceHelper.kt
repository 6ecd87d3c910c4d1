/*
 * Implements PreferenceHelper on the default shared preferences. Each read fetches the preferences
 * again, so changes show up at once. Both flags default to true when they were never stored.
 */
package com.bririzo.merp.util

import android.content.Context

import androidx.preference.PreferenceManager

class AndroidPreferenceHelper(
    private val context: Context,
) : PreferenceHelper {

    override val autoValidate: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "activate_validate_all_transfers_automatically",
            true
        )

    override fun hasAccessToPrice(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
            "ErpPreference.HAS_ACCESS_TO_PRICE",
            true
        )
}
