/*
 * Exposes an auto-validate flag and a price-access check for implementations to supply.
 */
package com.bririzo.merp.util

interface PreferenceHelper {

    val autoValidate: Boolean
    fun hasAccessToPrice(): Boolean

}
