package com.bririzo.merp.ui.util

/**
 * Choices of the auto logout timer: the title shown and the inactivity time in milliseconds. The
 * first entry, 0, turns the timer off.
 */
enum class Timers(val title: String, val value: Int) {
    OFF("Off", 0),
    ONE_MINUTE("1 min", 60_000),
    FIVE_MINUTES("5 min", 5 * 60_000),
    TEN_MINUTES("10 min", 10 * 60_000),
    FIFTEEN_MINUTES("15 min", 15 * 60_000),
    THIRTY_MINUTES("30 min", 30 * 60_000),
    ONE_HOUR("1 hour", 60 * 60_000)
}
