package com.bririzo.merp

import android.content.Intent
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import com.bririzo.merp.di.bootstrap
import com.bririzo.merp.orm.DatabaseTools
import com.bririzo.merp.orm.entity.UserAccountEntity
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.bririzo.merp.util.LoadHelper
import odoo.standin.OdooStandIn
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A logged-in session behind the licence check, made by the app's own stored-account login
 * (LoadHelper.loadUser, as AccountListAdapter calls it) against the Odoo stand-in.
 * Use in a Robolectric test with `@Config(application = StartedApplication::class)`:
 * `val odoo = OdooLogin.logIn()` (admin/admin; `version` is the Odoo version the stand-in reports), then open the job's screen; `odoo.stop()` in @After.
 */
object OdooLogin {
    /** The stand-in's address, e.g. http://127.0.0.1:40123, as the account stores it. */
    lateinit var server: String
    /** The intent the login started WarehouseHomeActivity with. */
    lateinit var homeIntent: Intent

    fun logIn(user: String = "admin", password: String = "admin", version: String = "17.0"): OdooStandIn {
        freshProcess()
        val odoo = OdooStandIn().apply { setVersion(version) }
        server = "http://127.0.0.1:${odoo.start(0)}"
        val account = UserAccountEntity().apply {
            serverUri = server
            database = "merp"
            userName = user
            this.password = password
        }
        val app = RuntimeEnvironment.getApplication()
        var error: Int? = null
        LoadHelper.loadUser(app, account) { error = it }
        homeIntent = awaitStarted(WarehouseHomeActivity::class.java) { check(error == null) { "login error $error" } }
        // The home screen enqueues work: WorkManager as androidx.startup's provider starts it on a device
        // (Robolectric runs no providers); once per JVM, as WorkManager allows.
        try {
            WorkManager.getInstance(app)
        } catch (e: IllegalStateException) {
            AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
        }
        return odoo
    }

    /**
     * Robolectric gives each test a new Application but keeps the JVM's statics: the once-per-process
     * services (ErpService and WarehouseService that keeps it, DatabaseTools, FieldsProvider, Koin) are started again on this test's
     * Application, as in a new process, so no earlier test's preferences or session are read.
     */
    fun freshProcess() {
        val app = RuntimeEnvironment.getApplication()
        for ((type, fields) in listOf(ErpService::class.java to listOf("INSTANCE"),
            DatabaseTools::class.java to listOf("INSTANCE", "instance"), FieldsProvider::class.java to listOf("INSTANCE"),
            WarehouseService::class.java to listOf("INSTANCE"))) {
            fields.forEach { type.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        }
        ErpService.init(app)
        DatabaseTools.init(app)
        FieldsProvider.init(app)
        stopKoin()
        bootstrap(app)
    }

    /** Polls the main looper up to 30 s until an activity of the class is started; returns its intent. */
    fun awaitStarted(activity: Class<*>, whileWaiting: () -> Unit = {}): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            generateSequence { app.nextStartedActivity }
                .firstOrNull { it.component?.className == activity.name }?.let { return it }
            whileWaiting()
            Thread.sleep(20)
        }
        throw AssertionError("${activity.simpleName} was not started")
    }
}
