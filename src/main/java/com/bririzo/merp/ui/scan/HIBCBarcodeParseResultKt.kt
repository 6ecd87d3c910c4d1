/*
 * Gives read-only shortcuts to fields of an HIBC parse result, compiled into the Java class
 * HIBCBarcodeParseResultKt. Each property read from secondary data is null when that data is
 * missing.
 */
@file:JvmName("HIBCBarcodeParseResultKt")

package com.bririzo.merp.ui.scan

import java.time.LocalDateTime

/**
 * Product Code
 */
val HIBCBarcodeParseResult.product: String
    get() = primaryData.productCode

/**
 * Unit of measure
 */
val HIBCBarcodeParseResult.uom: Char?
    get() = primaryData.unitsOfMeasure

val HIBCBarcodeParseResult.lot: String?
    get() = secondaryData?.lot

val HIBCBarcodeParseResult.serial: String?
    get() = secondaryData?.serialNumber

val HIBCBarcodeParseResult.expirationDate: LocalDateTime?
    get() = secondaryData?.expirationDate

val HIBCBarcodeParseResult.quantity: Float?
    get() = secondaryData?.quantity
