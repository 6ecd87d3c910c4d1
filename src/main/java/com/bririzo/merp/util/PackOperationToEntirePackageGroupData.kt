package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpIdPair

/**
 * Data class used as a grouping key for operations on an entire package: the package, its
 * picking, source and destination locations and done state.
 */
internal data class PackOperationToEntirePackageGroupData(
        val pack: ErpIdPair,
        val picking: ErpIdPair?,
        val sourceLocation: ErpIdPair?,
        val destinationLocation: ErpIdPair?,
        val isDone: Boolean
)
