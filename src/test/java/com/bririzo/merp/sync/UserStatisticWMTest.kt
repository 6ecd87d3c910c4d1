package com.bririzo.merp.sync

import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.enterprise.DeviceUtil
import com.bririzo.merp.util.SCANNER_SCANNED_COUNT
import com.bririzo.merp.util.incrementScan
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

/**
 * The usage statistics worker that the home screen enqueues, created and started as WorkManager
 * does, writes this month's document for the device to Firestore.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class UserStatisticWMTest {
    private var odoo: OdooStandIn? = null
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        odoo?.stop()
    }

    private fun runWorker(): ListenableWorker.Result {
        // A single background thread takes the place of WorkManager's executor and is shut down
        // once the work is done.
        val background = Executors.newSingleThreadExecutor()
        // getInstance succeeds because OdooLogin.logIn has already initialised WorkManager.
        val factory = WorkManager.getInstance(app).configuration.workerFactory
        // The progress and foreground updaters throw, so the test fails if the worker uses either.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, listOf(USER_STATISTIC_WORKER_TAG),
            WorkerParameters.RuntimeExtras(), 0, 0, background, Dispatchers.Default, WorkManagerTaskExecutor(background), factory,
            ProgressUpdater { _, _, _ -> error("no progress") }, ForegroundUpdater { _, _, _ -> error("no foreground") })
        // The configured factory creates the worker, with the class name as the fallback; !! fails
        // the test if no worker comes back.
        val worker = factory.createWorkerWithDefaultFallback(app, UserStatisticWM::class.java.name, params)!!
        // As WorkManager does, the work runs on its background executor while the main looper goes on.
        val result = worker.startWork()
        // Polling lets main-looper tasks the work depends on run; a blocking get() on this thread
        // would stop them.
        while (!result.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs whatever the finished work left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        background.shutdown()
        return result.get()
    }

    private fun document(month: LocalDate) = FirebaseFirestore.getInstance()
        .collection(String.format(Locale.US, "%02d.%d", month.monthValue, month.year))
        .document(DeviceUtil.generateDeviceId(app)).get().result

    @Test
    fun theMonthsScansAndServerAreWrittenForTheDevice() {
        odoo = OdooLogin.logIn()
        // Two scans this month are expected to show up as the string "2".
        incrementScan(app)
        incrementScan(app)

        assertEquals(ListenableWorker.Result.success(), runWorker())

        val stored = document(LocalDate.now())
        assertEquals(OdooLogin.server, stored.getString("url"))
        assertEquals("2", stored.getString("scanningCount"))
        assertEquals("17.0", stored.getString("odooVersion"))
        assertEquals("community", stored.getString("odooType"))
    }

    @Test
    fun statisticsLeftFromLastMonthGoToLastMonthsDocumentAndAreCleared() {
        odoo = OdooLogin.logIn()
        val lastMonth = LocalDate.now().minusMonths(1)
        // The counter key is the prefix followed by the unpadded month number and the year.
        val key = SCANNER_SCANNED_COUNT + lastMonth.monthValue + lastMonth.year
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        preferences.edit().putInt(key, 7).commit()

        runWorker()

        assertEquals("7", document(lastMonth).getString("scanningCount"))
        // Once last month's document is written, last month's counter key must be gone.
        assertFalse(preferences.contains(key))
    }
}
