/*
 * Five feedback categories; onClick in FeedbackActivity maps each category view to one of them.
 */
package com.bririzo.merp.ui.warehouse

enum class FeedBackType {
    FEEDBACK,
    LICENSE,
    FEATURE,
    SUPPORT,
    BUG
}
