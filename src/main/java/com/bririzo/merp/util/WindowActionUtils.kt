/*
 * Maps a window action's resource model name to the AdditionalAction it calls for, giving null
 * when the action has no resource model or the name matches no case.
 */
package com.bririzo.merp.util

import com.bririzo.merp.model.action.window.WindowAction

fun WindowAction.checkAdditionalAction(): AdditionalAction? = resourceModel?.let {
    // Names must match exactly, and several names share one action; for example, both backorder
    // models yield AskBackOrder.
    when (it) {
        "quality.check.wizard" -> AdditionalAction.AskQualityCheck
        "mrp.production.backorder" -> AdditionalAction.AskBackOrder
        "stock.immediate.transfer" -> AdditionalAction.AskImmediateTransfer
        "mrp.consumption.warning" -> AdditionalAction.AskConsumptionTransfer
        "stock.overprocessed.transfer" -> AdditionalAction.AskProcessedMoreItems
        "stock.backorder.confirmation" -> AdditionalAction.AskBackOrder
        "expiry.picking.confirmation" -> AdditionalAction.AskExpiryTransfer
        "popup.message.wizard" -> AdditionalAction.AskReplenish
        "mrp.immediate.production" -> AdditionalAction.AskImmediateTransfer
        "confirm.stock.sms" -> AdditionalAction.AskConfirmSms
        "quality.check" -> AdditionalAction.AskQualityCheck
        else -> null
    }
}
