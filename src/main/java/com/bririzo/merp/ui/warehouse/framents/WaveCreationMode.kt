/*
 * The two wave creation modes: batch picking or picking wave.
 */
package com.bririzo.merp.ui.warehouse.framents

enum class WaveCreationMode {
    MODE_BATCH_PICKING, MODE_PICKING_WAVE
}
