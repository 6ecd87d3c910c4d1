/*
 * Three dialog outcomes, one for each of the ok, negative and neutral labels in ConfirmDialogData.
 */
package com.bririzo.merp.ui.warehouse

enum class ConfirmDialogResult {
    OK,
    NEGATIVE,
    NEUTRAL
}
