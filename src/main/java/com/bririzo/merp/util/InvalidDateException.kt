/*
 * Exception carrying the rejected date string as an argument error.
 */
package com.bririzo.merp.util

class InvalidDateException(val date: String): IllegalArgumentException()
