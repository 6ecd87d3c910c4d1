package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

/**
 * Data class holding information after package has been unpacked
 * */
data class UnpackResult(
    /**
     * Package that was unpacked
     * */
    val pack: StockQuantPackage,
    /**
     * Location of the package
     * */
    val location: ErpIdPair?
)
