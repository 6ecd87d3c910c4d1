/*
 * Two-value marker, SUCCESS or NONE, for the mark-as-received outcome.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

enum class MarkAsReceivedState { SUCCESS, NONE }
