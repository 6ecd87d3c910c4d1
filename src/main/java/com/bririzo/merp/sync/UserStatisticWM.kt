/*
 * Gathers per-device usage statistics and uploads them to Firestore from a WorkManager Worker.
 * doWork calls sync, which reads the server and app versions, preference values, the scan and
 * validation counters and eighteen per-menu timers, packs them into a UserStatistic and writes it
 * to a collection named after a month. hasPreviousMonthStatistic decides whether that month is the
 * previous one or the current one, and after a successful previous-month write the stored counters
 * and timers are removed. If the session has a user context, it then blocks on two server record
 * counts and stores them as analytics user properties.
 */
package com.bririzo.merp.sync

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bririzo.merp.enterprise.DeviceUtil
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.requests.SearchCountRequest
import com.bririzo.merp.ui.UserStatistic
import com.bririzo.merp.util.AmplitudeAnalytics
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.getScannedCount
import com.bririzo.merp.util.getTimeForMenu
import com.bririzo.merp.util.getValidatedCount
import com.bririzo.merp.util.hasPreviousMonthStatistic
import com.bririzo.merp.util.removeMenuTime
import com.bririzo.merp.util.removeScannedCount
import com.bririzo.merp.util.removeValidatedCount
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking

const val USER_STATISTIC_WORKER_TAG = "com.bririzo.merp.sync.UserStatisticWorkerTag"

class UserStatisticWM(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // The Firestore write finishes asynchronously, so the result is success whether or not the
        // upload works; failures are only printed.
        sync()
        return Result.success()
    }

    private fun sync() {
        val versionInfo = ErpService.getInstance().getVersionInfoSilent()
        val serverVersionInfo = versionInfo.getServerVersionInfo()
        // Enterprise is chosen only when the version info array has exactly six entries and the
        // sixth is "e". For example, a six-entry array ending in "e" gives "enterprise", while a
        // five-entry array or a null array gives "community".
        var serverSerie = if (serverVersionInfo != null && serverVersionInfo.size == 6 && "e" == serverVersionInfo[5]) {
            "enterprise"
        } else {
            "community"
        }

        //while statistics of the previous month are still stored, they are sent to the previous month's collection
        //and all the statistics of the previous month are cleared after successful sending
        //otherwise the statistics of the current month are sent
        var version = try {
            // versionName may be null, and then it is passed on as the appVersion. A lookup
            // exception instead gives "unknown".
            applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
        } catch (ex: Exception) {
            ex.printStackTrace()
            "unknown"
        }
        // Stops without uploading or counting when the version name is exactly three dot-separated
        // numbers, such as 3.12.0. A name such as 3.12.0-beta, "unknown" or null continues.
        if(version?.matches(Regex("^\\d+\\.\\d+\\.\\d+\$")) == true){
            return
        }
        val currentDate = LocalDate.now()
        // minusMonths rolls the year back as well. In January with previous-month data stored,
        // this gives "12." followed by the previous year, and in any month without it, for example
        // "04." followed by the current year.
        val monthAndYear = if(applicationContext.hasPreviousMonthStatistic()){
            String.format(Locale.US, "%02d.%d", currentDate.minusMonths(1).monthValue, currentDate.minusMonths(1).year)
        }
        else{
            String.format(Locale.US, "%02d.%d", currentDate.monthValue, currentDate.year)
        }
        // The sync date is taken in UTC with minute precision, so it does not depend on the device
        // time zone.
        val started = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        val isOldMonth = applicationContext.hasPreviousMonthStatistic()
        // Each counter and timer reader gets the negation of isOldMonth, so it reads the same
        // period that monthAndYear names.
        val scanCount = applicationContext.getScannedCount(!isOldMonth)
        val validCount = applicationContext.getValidatedCount(!isOldMonth)
        // A blank customer id is stored as "not defined", the same fallback used for the license
        // id below.
        val customerId = if (ErpPreference.getCustomerId(applicationContext).isNotEmpty()) {
            ErpPreference.getCustomerId(applicationContext)
        } else {
            "not defined"
        }
        // True only when the trial flag is set and a payment id is stored; either one alone gives
        // false.
        val isGP = ErpPreference.isTrialGPWasUsed(applicationContext) && ErpPreference.getPaymentId(applicationContext).isNotEmpty()
        val licenseId = ErpPreference.getLicenseId(applicationContext).ifEmpty { "not defined" }
        val serverBranch = versionInfo.getServerSerie()
        val isContrastMode = ErpPreference.isContrastMode(applicationContext)
        val appPackage = applicationContext.packageName
        val odooId = ErpPreference.getServerUrl(applicationContext)

        // Each stored menu time is in milliseconds and becomes an "HH:MM:SS" string through
        // formatMillis.
        val iiTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.II_TIME", !isOldMonth))
        val itTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.IT_TIME", !isOldMonth))
        val pmTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.PM_TIME", !isOldMonth))
        val soTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.SO_TIME", !isOldMonth))
        val poTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.PO_TIME", !isOldMonth))
        val qiTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.QI_TIME", !isOldMonth))
        val woTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.WO_TIME", !isOldMonth))
        val bpTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.BP_TIME", !isOldMonth))
        val wpTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.WP_TIME", !isOldMonth))
        val cpTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.CP_TIME", !isOldMonth))
        val etTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.ET_TIME", !isOldMonth))
        val iaTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.IA_TIME", !isOldMonth))
        val moTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.MO_TIME", !isOldMonth))
        val smTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.SM_TIME", !isOldMonth))
        val orTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.OR_TIME", !isOldMonth))
        val ptTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.PT_TIME", !isOldMonth))
        val putawayTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.PUTAWAY_TIME", !isOldMonth))
        val rfidTime = formatMillis(applicationContext.getTimeForMenu("UserStatisticPref.RFID_TIME", !isOldMonth))


        val statistic = UserStatistic(
            clientId = customerId,
            licenseId = licenseId,
            odooVersion = serverBranch,
            odooType = serverSerie,
            scanningCount = scanCount,
            transferDoneCount = validCount,
            isDarkMode = isContrastMode,
            syncDate = started,
            appVersion = version,
            packageId = appPackage,
            url = odooId,
            trialToSubscriptionGP = isGP,
            instantInventoryTime = iiTime,
            internalTransfersTime = itTime,
            packageManagementTime = pmTime,
            salesTime = soTime,
            purchaseTime = poTime,
            quickInfoTime = qiTime,
            warehouseTime = woTime,
            batchTime = bpTime,
            waveTime = wpTime,
            clusterTime = cpTime,
            externalTransfersTime = etTime,
            inventoryAdjustmentsTime = iaTime,
            manufacturingTime = moTime,
            scrapTime = smTime,
            orderRecheckTime = orTime,
            palletTransferTime = ptTime,
            putawayTime = putawayTime,
            rfidTime = rfidTime
        )

        val db = FirebaseFirestore.getInstance()
        // The document id is the device id, and set replaces any existing document. Repeated runs
        // in the same month therefore overwrite one entry per device rather than adding new ones.
        db.collection(monthAndYear).document(DeviceUtil.generateDeviceId(applicationContext))
            .set(statistic)
            .addOnSuccessListener {
                // The previous-month check is made again when the callback runs. The counters and
                // the same eighteen menu-time keys read above are cleared only after a successful
                // previous-month upload, so a failed upload leaves them for the next run.
                if(applicationContext.hasPreviousMonthStatistic()){
                    applicationContext.removeScannedCount()
                    applicationContext.removeValidatedCount()
                    applicationContext.removeMenuTime("UserStatisticPref.II_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.IT_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.PM_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.SO_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.PO_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.QI_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.WO_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.BP_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.CP_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.WP_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.ET_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.IA_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.MO_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.SM_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.OR_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.PT_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.PUTAWAY_TIME")
                    applicationContext.removeMenuTime("UserStatisticPref.RFID_TIME")
                }
            }
            .addOnFailureListener { e ->
                e.printStackTrace()
            }

        val userContext = ErpService.getInstance().getSession().getUserContext()
        // The record counts are requested only when a session exists with a non-empty user
        // context; otherwise nothing is queried.
        if (userContext != null && userContext.isNotEmpty()) {
            runBlocking { //use runBlocking because we need to wait execution of suspend function
                // The two counts run one after the other inside the blocking call, so sync returns
                // only after both have finished.
                searchCount("product.product", "Product count")
                searchCount("stock.warehouse", "Warehouse count")
            }
        }
    }

    /**
     * Sends a count request for the given model and stores the result under the given analytics
     * property name, or -1 when the call returns an error.
     */
    private suspend fun searchCount(model: String, property: String){
        val dataService = DataService()
        val searchCountRequest = SearchCountRequest(model)
        val call = dataService.searchCount(searchCountRequest)
        when (val count = call.await()) {
            is Try.Success -> {
                val number = count.value.toLong()
                AmplitudeAnalytics.setUserProperty(property, number)
            }
            is Try.Error -> AmplitudeAnalytics.setUserProperty(property, -1)
        }
    }

    /**
     * The hours are not wrapped at 24, while the minutes and seconds are the remainders. For
     * example, 3,725,000 ms becomes "01:02:05", and 90,000,000 ms becomes "25:00:00".
     */
    fun formatMillis(millis: Long): String {
        val duration = Duration.ofMillis(millis)
        val hours = duration.toHours()
        val minutes = duration.toMinutesPart()
        val seconds = duration.toSecondsPart()

        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
    }
}
