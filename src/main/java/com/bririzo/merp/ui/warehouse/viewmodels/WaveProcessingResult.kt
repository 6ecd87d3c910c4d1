/*
 * Carries the outcome of processing a wave: optional product and picking records, optional move
 * line ids, and four follow-up flags.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class WaveProcessingResult(
    val product: ErpRecord?,
    val picking: ErpRecord?,
    val stockMoveLineIds: Set<Long>?,
    val needSplit: Boolean,
    val waitingForReservationSerialNumber: Boolean,
    val reloadWave: Boolean,
    val numpadCameraWasVisible: Boolean
)
