/*
 * The two outcomes a quality check dialog can end with.
 */
package com.bririzo.merp.ui.warehouse

enum class QualityCheckDialogResult{
    FINISHED,
    CANCELLED
}
