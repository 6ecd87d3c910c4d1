/*
 * Callbacks a view offers for toggling loading and resolving string resources.
 */
package com.bririzo.merp.ui.warehouse;

public interface SendReportView {
    void hideLoading();

    void showLoading();

    String getString(int resId);
}
