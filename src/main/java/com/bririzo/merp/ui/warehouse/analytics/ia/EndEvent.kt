/*
 * Four end events, each carrying its lowercase wireName string for reporting.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class EndEvent(val wireName: String) {
    BACK_TO_HOME("back_to_home"),
    NAVIGATED_TO_OTHER_MENU("navigated_to_other_menu"),
    ABANDONED("abandoned"),
    APPLY_ALL_FINISHED("apply_all_finished")
}
