/*
 * Holds the texts for a confirmation dialog: title and message are required, and each of the three
 * button labels may be left null.
 */
package com.bririzo.merp.ui.warehouse

data class ConfirmDialogData(val title: Label,
                             val message: Label,
                             val okLabel: Label? = null,
                             val negativeLabel: Label? = null,
                             val neutralLabel: Label? = null)
