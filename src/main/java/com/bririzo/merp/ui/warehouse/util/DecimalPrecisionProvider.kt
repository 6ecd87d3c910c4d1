/*
 * Holds a process-wide decimal digit count for product units. The count starts at a default and is
 * updated asynchronously from an ERP RPC result. loadProductUnitDigits resets the value and sends
 * the call with a decorator that parses the JSON into a typed Int response. Its delegate handler
 * stores the result only when it is present and non-negative. reset restores the default without
 * making a call.
 */
package com.bririzo.merp.ui.warehouse.util

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.ResponseHandlerDecorator
import com.bririzo.merp.remote.dto.response.ErpGenericResponse
import com.bririzo.merp.util.GsonHelper
import com.bririzo.merp.util.Logger

import kotlin.jvm.JvmStatic

/**
 * Reads the configured number of decimal digits for the "Product Unit" precision via
 * Odoo's `decimal.precision.precision_get` RPC.
 *
 * On RPC failure, [productUnitDigits] stays at [DEFAULT_DIGITS].
 */
object DecimalPrecisionProvider {
    private const val TAG = "DecimalPrecisionProvider"
    const val MODEL = "decimal.precision"
    const val APPLICATION_PRODUCT_UNIT = "Product Unit"
    const val METHOD_PRECISION_GET = "precision_get"
    const val DEFAULT_DIGITS = 2

    @JvmStatic
    @Volatile
    var productUnitDigits: Int = DEFAULT_DIGITS
        private set

    @JvmStatic
    fun reset() {
        productUnitDigits = DEFAULT_DIGITS
    }

    @JvmStatic
    fun loadProductUnitDigits() {
        // Resetting first means readers see the default, not a value from an earlier load, until
        // this call succeeds.
        productUnitDigits = DEFAULT_DIGITS
        val delegate = object : JsonResponseHandler<ErpGenericResponse<Int>>(true) {
            override fun onSuccess(response: ErpGenericResponse<Int>) {
                val digits = response.result?.takeIf { it >= 0 } ?: return
                productUnitDigits = digits
            }

            override fun onFailure(throwable: Throwable?, message: String?) {
                Logger.e(TAG, "Could not read the Product Unit precision: $message", throwable)
            }
        }
        ErpService.getInstance().dataService.callKW(
            MODEL,
            METHOD_PRECISION_GET,
            listOf(APPLICATION_PRODUCT_UNIT),
            null,
            object : ResponseHandlerDecorator<ErpGenericResponse<Int>>(delegate) {
                override fun parseResponse(jsonReader: JsonReader): ErpGenericResponse<Int> =
                    GsonHelper.getGson().fromJson(jsonReader, object : TypeToken<ErpGenericResponse<Int>>() {}.type)
            },
            false,
        )
    }
}
