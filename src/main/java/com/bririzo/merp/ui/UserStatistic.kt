/*
 * Holds one snapshot of usage counters, per-feature times and device details as an immutable
 * value; the device fields default to the running device's Build values and default locale when
 * the caller omits them.
 */
package com.bririzo.merp.ui

import android.os.Build
import java.util.Locale

/**
 * Defaults are evaluated at each construction, so locale follows Locale.getDefault() at that
 * moment; only appVersion may be null, and the time fields are plain strings with no format
 * enforced here.
 */
data class UserStatistic(
    val clientId: String, val licenseId: String, val odooVersion: String, val odooType: String,
    val scanningCount: Int, val transferDoneCount: Int, val isDarkMode: Boolean,
    val syncDate: String, val androidVersion: String = Build.VERSION.RELEASE,
    val appVersion: String?, val deviceVendor: String = Build.MANUFACTURER,
    val deviceModel: String = Build.MODEL, val locale: String = Locale.getDefault().toString(),
    val packageId: String, val url: String, val trialToSubscriptionGP: Boolean = false,
    val instantInventoryTime: String, val internalTransfersTime: String,
    val packageManagementTime: String, val salesTime: String, val purchaseTime: String,
    val quickInfoTime: String, val warehouseTime: String, val batchTime: String,
    val waveTime: String, val clusterTime: String, val externalTransfersTime: String,
    val inventoryAdjustmentsTime: String, val manufacturingTime: String, val scrapTime: String,
    val orderRecheckTime: String, val palletTransferTime: String, val putawayTime: String,
    val rfidTime: String
)
