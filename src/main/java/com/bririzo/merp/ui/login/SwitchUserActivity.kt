/*
 * Shows the switch-user screen with an up button, and routes both up and back through the back
 * dispatcher to one handler. When a user is logged in, the handler returns false and starts
 * nothing. Otherwise it opens LoginActivity in a new task with the old task cleared, and returns
 * true.
 */
package com.bririzo.merp.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.util.BackPressHandler
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper

class SwitchUserActivity : ErpBaseUserActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addBackPressHandler(BackPressHandler { handleBackPress() })

        setContentView(R.layout.activity_switch_user)
        LoadHelper.resetLoginGuard()

        setDisplayHomeEnabled(true)
    }

    private fun handleBackPress(): Boolean = if (isLoggedIn()) {
        false
    } else {
        startActivity(Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
        })
        true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // Going through the dispatcher makes the up button run the same back handler as the
            // system back key.
            onBackPressedDispatcher.onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Both a non-empty active user hash and a non-empty session are required. A null session gives
     * null == false, which is false, so it counts as logged out.
     */
    private fun isLoggedIn(): Boolean =
        !ErpPreference.getActiveUserHash(this).isNullOrEmpty() &&
            ErpService.getInstance().session?.isEmpty() == false

    companion object {
        const val TAG = "Switch_User"
    }
}
