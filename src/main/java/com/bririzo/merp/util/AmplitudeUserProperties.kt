/*
 * Shared key names for user properties that hold counts.
 */
package com.bririzo.merp.util

//Counts
const val PRODUCT_COUNT = "Product count"
const val WAREHOUSE_COUNT = "Warehouse count"
