package com.bririzo.merp.ui.warehouse.util;

/**
 * A screen whose list can be sorted by the host.
 */
public interface Sortable {
    void reverseSort();

    boolean isIncreaseSort();

    void sortIncrease();
}
