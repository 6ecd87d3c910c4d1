package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialog
import java.time.Duration
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class QualityCheckDialogTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun aTransfersCheckIsPassed() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var finished = false
        val dialog = QualityCheckDialog.newInstance(listOf(ErpId.erpIdWithData(2L)), listener = object : QualityCheckDialog.Listener {
            override fun onFinish() {
                finished = true
            }
        })
        dialog.show(host.supportFragmentManager, null)

        // The transfer's pass/fail check shows with its product.
        val root = await("the check") {
            dialog.view?.takeIf { it.findViewById<TextView>(R.id.product)?.text.toString() == "[FURN_7777] Office Chair" }
        }
        root.findViewById<TextView>(R.id.btn_pass)!!.performClick()

        await("the dialog finished") { finished.takeIf { it } }
        assertEquals("pass", odoo.records("quality.check").single { it["id"] == 1L }["quality_state"])
    }

    private fun <T : Any> await(what: String, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what did not come")
    }
}
