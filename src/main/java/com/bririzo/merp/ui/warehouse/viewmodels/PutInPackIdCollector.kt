/*
 * Starts the put-in-pack step each time a pack id is collected; the id itself is ignored, and only
 * its arrival triggers the launch.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.flow.FlowCollector

class PutInPackIdCollector(
    private val model: PickingWaveDetailsViewModel,
    private val activity: AppCompatActivity
) : FlowCollector<ErpId> {

    override suspend fun emit(value: ErpId) {
        launchPutInPack(model, activity)
    }
}
