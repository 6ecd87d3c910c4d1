/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * the tag memory to lock.
 */
package com.eltalia.rfid;

public class LockTarget {
}
