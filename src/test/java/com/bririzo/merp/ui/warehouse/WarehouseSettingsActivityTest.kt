/*
 * Tests WarehouseSettingsActivity for a picking zone, against a server that OdooLogin logs into.
 * Each test opens the screen for a StockPickingZone, waits for the preference fragment to show a
 * switch with a given title, clicks it and presses back. It then parses the ventor_user_settings
 * JSON of the res.users record with id 2 to check what was stored. The second test loops over
 * three zones: it turns on the zone's own option, opens "Fields management", turns on "Confirm
 * product" there and checks the zone's option is still true afterwards.
 */
package com.bririzo.merp.ui.warehouse

import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.google.gson.JsonParser
import java.time.Duration
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class WarehouseSettingsActivityTest {
    /**
     * Nullable, so stop() calls stop only when a test has logged in.
     */
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun aBatchPickingOptionIsSavedInTheUsersSettings() {
        // The local val hides the field; also() stores the same server in the field so stop() can
        // reach it.
        val odoo = OdooLogin.logIn().also { odoo = it }
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(WarehouseSettingsActivity::class.java,
            WarehouseSettingsActivity.newInstance(app, StockPickingZone.PICKING_WAVE)).setup().get()
        val validate = await("the batch picking options") {
            val screen = activity.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().firstOrNull()?.preferenceScreen
            // Waits until the switch is visible, not just present in the screen.
            screen?.let { find(it, app.getString(R.string.validate_picking)) }?.takeIf { it.isVisible }
        }

        // "Validate picking" turned on, then back: the settings are saved.
        validate.performClick()
        activity.onBackPressedDispatcher.onBackPressed()

        // The user record is read only once the screen is finishing, so the read comes after the
        // back press.
        await("the screen closed") { activity.isFinishing.takeIf { it } }
        // single fails unless exactly one user has id 2. The id is compared with 2L, which an Int
        // 2 would not equal.
        val settings = JsonParser.parseString(odoo.records("res.users").single { it["id"] == 2L }["ventor_user_settings"] as String)
        assertEquals(true, settings.asJsonObject["batch_picking"].asJsonObject["validate_picking_batch"].asBoolean)
    }

    @Test
    fun savingTheFieldsOfAWaveOrClusterKeepsItsOtherOptions() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val app = RuntimeEnvironment.getApplication()
        // Each triple gives the zone, the title of its own switch, and the JSON section and key
        // that switch is saved under.
        for ((zone, option, key) in listOf(
            Triple(StockPickingZone.PICKING_WAVE, R.string.group_lines_title, "batch_picking" to "group_lines"),
            Triple(StockPickingZone.CLUSTER_PICKING, R.string.use_reusable_packages, "cluster_picking" to "use_reusable_packages"),
            Triple(StockPickingZone.WAVE_PICKING, R.string.validate_picking, "wave_picking" to "validate_picking_batch"))) {
            val activity = Robolectric.buildActivity(WarehouseSettingsActivity::class.java,
                WarehouseSettingsActivity.newInstance(app, zone)).setup().get()
            fun screen() = activity.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().firstOrNull()?.preferenceScreen
            // The switch must also be enabled, so the click is not dropped on a disabled switch.
            fun switch(title: Int) = await(app.getString(title)) { screen()?.let { find(it, app.getString(title)) }?.takeIf { it.isVisible && it.isEnabled } }
            // The zone's JSON section, or null while that section is not stored yet.
            fun stored() = JsonParser.parseString(odoo.records("res.users").single { it["id"] == 2L }["ventor_user_settings"] as String)
                .asJsonObject[key.first]?.asJsonObject

            // The zone's own option turned on (saved as "Fields management" opens), then "Confirm product" turned on there and saved.
            switch(option).performClick()
            await("fields management") { screen()?.findPreference<Preference>("fields_management_fragment") }.performClick()
            // Waits for the zone's option to be stored true before the fields save, so the final
            // check shows that save kept it.
            await("${key.second} saved") { stored()?.takeIf { it[key.second]?.asBoolean == true } }
            switch(R.string.product_confirm_settings_text).performClick()
            activity.onBackPressedDispatcher.onBackPressed()

            val saved = await("the saved fields") { stored()?.takeIf { it["confirm_product"]?.asBoolean == true } }
            // The message names the zone, so a failure shows which of the three cases broke.
            assertEquals("${key.second} after the fields of $zone were saved", true, saved[key.second]?.asBoolean)
        }
    }

    /**
     * Each round moves the main looper clock on 20 ms, so delayed tasks run. It returns the first
     * non-null value and throws AssertionError once 20 s of wall time pass.
     */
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

/** The switch of the settings screen titled [title], in [group] or a group under it. */
internal fun find(group: PreferenceGroup, title: String): SwitchPreferenceCompat? =
    (0 until group.preferenceCount).map(group::getPreference).firstNotNullOfOrNull {
        // A nested group is searched before the next sibling, so the first matching switch in
        // order wins. Preferences that are not switches are skipped.
        if (it is PreferenceGroup) find(it, title) else (it as? SwitchPreferenceCompat)?.takeIf { p -> p.title == title }
    }
