/*
 * Declares three drop-reason constants with no fields or behavior.
 */
package com.bririzo.merp.ui.util

enum class ScanDropReason {
    BUSY_PREVIOUS_SEARCH,
    NO_PROFILES,
    DETACHED;
}
