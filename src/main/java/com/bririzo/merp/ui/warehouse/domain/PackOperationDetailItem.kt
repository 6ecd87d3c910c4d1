/*
 * Typed wrappers around ErpId that tell which kind of record a pack operation detail refers to.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlin.jvm.JvmInline

/**
 * Sealed, so an exhaustive when must handle all five kinds, and ids of different kinds cannot be
 * swapped by mistake.
 */
sealed interface PackOperationDetailItem {
    @JvmInline value class Product(val value: ErpId) : PackOperationDetailItem

    @JvmInline value class Package(val value: ErpId) : PackOperationDetailItem

    @JvmInline value class Owner(val value: ErpId) : PackOperationDetailItem

    @JvmInline value class Lot(val value: ErpId) : PackOperationDetailItem

    @JvmInline value class Packaging(val value: ErpId) : PackOperationDetailItem
}
