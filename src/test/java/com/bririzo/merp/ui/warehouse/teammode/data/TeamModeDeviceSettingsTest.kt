/*
 * Checks when TeamModeDeviceSettings.default asks for a device label. It does not ask by default.
 * It asks once KEY_REQUIRE_DEVICE_LABEL is true in the default SharedPreferences and the label is
 * blank. A label set with spaces is read back trimmed and stops the prompt.
 */
package com.bririzo.merp.ui.warehouse.teammode.data

import android.app.Application
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeamModeDeviceSettingsTest {

    @Test
    fun promptsForALabelOnlyWhenRequiredAndNoneIsStored() {
        val context = RuntimeEnvironment.getApplication()
        val settings = TeamModeDeviceSettings.default(context)
        assertFalse(settings.shouldPromptForDeviceLabel())

        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(TeamModeDeviceSettings.KEY_REQUIRE_DEVICE_LABEL, true).commit()
        // Three spaces count as no label, so the prompt is still due.
        settings.deviceLabel = "   "
        assertTrue(settings.shouldPromptForDeviceLabel())

        settings.deviceLabel = "  Dock 3 "
        assertEquals("Dock 3", settings.deviceLabel)
        assertFalse(settings.shouldPromptForDeviceLabel())
    }
}
