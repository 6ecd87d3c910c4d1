/*
 * Where the flow was entered from: the home main or side menu.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class EntryPoint(val wireName: String) {
    HOME_MAIN_MENU("home_main_menu"),
    HOME_SIDE_MENU("home_side_menu")
}
