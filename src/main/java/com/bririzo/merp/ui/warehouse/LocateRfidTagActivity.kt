/*
 * Hosts LocateRfidTagFragment for a single tag. A caller builds the launch Intent with one of the
 * two newInstance overloads, which store either an RfidTagItem or an RfidTagData under separate
 * keys. onCreate reads them back to pick how the fragment is created. If neither extra gives a
 * value, the activity finishes at once without showing anything.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bririzo.merp.R
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.warehouse.framents.LocateRfidTagFragment
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.util.RfidTagData

class LocateRfidTagActivity : ErpBaseUserActivity() {

    companion object {
        private const val EXTRA_TAG_DATA = "LocateRfidTagActivity.EXTRA_TAG_DATA"
        private const val EXTRA_RFID_TAG_ITEM = "LocateRfidTagActivity.EXTRA_RFID_TAG_ITEM"

        /**
         * Each overload sets only its own key, so an Intent built here carries just the one extra
         * that matches the argument type.
         */
        @JvmStatic
        fun newInstance(context: Context, rfidTagData: RfidTagData): Intent {
            return Intent(context, LocateRfidTagActivity::class.java)
                .putExtra(EXTRA_TAG_DATA, rfidTagData)
        }

        @JvmStatic
        fun newInstance(context: Context, rfidTagItem: RfidTagItem): Intent {
            return Intent(context, LocateRfidTagActivity::class.java)
                .putExtra(EXTRA_RFID_TAG_ITEM, rfidTagItem)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packing)

        // Extras are read and the fragment placed only on first creation; after recreation the
        // fragment manager restores the fragment that was already there.
        if (savedInstanceState == null) {
            // From API 33 the typed getSerializableExtra overload is used; older versions use the
            // untyped call with a safe cast, so a value of another type reads as null rather than
            // throwing.
            val tagItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_RFID_TAG_ITEM, RfidTagItem::class.java)
            } else {
                intent.getSerializableExtra(EXTRA_RFID_TAG_ITEM) as? RfidTagItem
            }
            // Prefer the tag item; fall back to raw tag data
            val fragment = tagItem?.let { LocateRfidTagFragment.newInstance(it) }
                ?: run {
                    val tagData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getSerializableExtra(EXTRA_TAG_DATA, RfidTagData::class.java)
                    } else {
                        intent.getSerializableExtra(EXTRA_TAG_DATA) as? RfidTagData
                    }
                    tagData?.let { LocateRfidTagFragment.newInstance(it) }
                }
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.id_content, fragment)
                    .commit()
            } else {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
