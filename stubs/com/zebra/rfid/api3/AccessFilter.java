/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * a filter on the tags an access addresses; the app passes none.
 */
package com.zebra.rfid.api3;

public class AccessFilter {
}
