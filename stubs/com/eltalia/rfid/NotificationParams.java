/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * which reader notifications to send.
 */
package com.eltalia.rfid;

public class NotificationParams {
}
