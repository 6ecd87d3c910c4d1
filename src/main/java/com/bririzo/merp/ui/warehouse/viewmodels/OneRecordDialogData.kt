/*
 * Content for a dialog: a Label title and a list of name strings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.Label

data class OneRecordDialogData(
    val title: Label,
    val names: List<String>
)
