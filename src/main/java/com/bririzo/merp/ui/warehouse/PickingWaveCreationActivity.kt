/*
 * Hosts PickingWaveCreationFragment and passes it the wave creation mode and list type that
 * newInstance stores as extras. Both extras are required: onCreate reads them before anything else
 * and adds the fragment only on first creation.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bririzo.merp.R
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationFragment
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode
import com.bririzo.merp.ui.warehouse.util.ListType

class PickingWaveCreationActivity : ErpBaseUserActivity() {

    companion object {
        private const val ARG_CREATION_MODE = "PickingWaveCreationActivity.ARG_CREATION_MODE"
        private const val ARG_LIST_TYPE = "PickingWaveCreationActivity.ARGS_LIST_TYPE"

        @JvmStatic
        fun newInstance(context: Context, waveCreationMode : WaveCreationMode, listType: ListType): Intent {
            return Intent(context, PickingWaveCreationActivity::class.java).apply {
                putExtra(ARG_CREATION_MODE, waveCreationMode)
                putExtra(ARG_LIST_TYPE, listType)
            }
        }
    }

    override val analyticsScreenKey = "batch_create"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picking_wave)

        // Both reads run on every onCreate, recreation included. The !! throws a
        // NullPointerException when an extra is missing or not of the expected type, so the Intent
        // needs both values set as newInstance does.
        val creationMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(ARG_CREATION_MODE, WaveCreationMode::class.java)
        } else {
            intent.getSerializableExtra(ARG_CREATION_MODE) as? WaveCreationMode
        }!!
        val mListType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(ARG_LIST_TYPE, ListType::class.java)
        } else {
            intent.getSerializableExtra(ARG_LIST_TYPE) as? ListType
        }!!

        // After recreation the restored fragment is kept, so the values read above reach a new
        // fragment only on first creation.
        if (savedInstanceState == null) {
            val fragment: PickingWaveCreationFragment = PickingWaveCreationFragment.newInstance(creationMode, mListType)
            supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, fragment, "PickingWaveCreationFragment")
                .commitAllowingStateLoss()
        }
    }
}
