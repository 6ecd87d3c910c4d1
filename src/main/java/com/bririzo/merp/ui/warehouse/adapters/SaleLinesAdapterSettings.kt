package com.bririzo.merp.ui.warehouse.adapters

/**
 * Data object to define the settings of product lines adapters
 */
data class SaleLinesAdapterSettings(
	val isContrastMode: Boolean
)
