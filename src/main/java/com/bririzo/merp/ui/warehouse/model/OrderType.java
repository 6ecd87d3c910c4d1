/*
 * Two order kinds, purchase and sales, as a plain enum.
 */
package com.bririzo.merp.ui.warehouse.model;

public enum OrderType {
    PURCHASE,
    SALES
}
