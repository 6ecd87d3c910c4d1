/*
 * A sealed set of singleton prompt kinds that an action check can report. Because the set is
 * closed, a when over these values can be exhaustive without an else branch.
 */
package com.bririzo.merp.util

sealed interface AdditionalAction {
    data object AskBackOrder : AdditionalAction
    data object AskImmediateTransfer : AdditionalAction
    data object AskQualityCheck : AdditionalAction
    data object AskExpiryTransfer : AdditionalAction
    data object AskProcessedMoreItems : AdditionalAction
    data object AskReplenish : AdditionalAction
    data object AskConfirmSms : AdditionalAction
    data object AskConsumptionTransfer : AdditionalAction
}
