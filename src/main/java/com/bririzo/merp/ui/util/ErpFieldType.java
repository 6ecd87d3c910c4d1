/*
 * Distinguishes fields holding only a date from those holding a date and time.
 */
package com.bririzo.merp.ui.util;

public enum ErpFieldType { DATE, DATE_TIME }
