/*
 * Carries the fields one batch picking row needs: its id, name, state and type, plus the
 * responsible's name as text, or null when absent.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState

data class BatchPickingItem(val id: ErpId,
                            val name: String,
                            val responsible: String?,
                            val state: StockPickingWaveState,
                            val pickingWaveType: ErpIdPair?)
