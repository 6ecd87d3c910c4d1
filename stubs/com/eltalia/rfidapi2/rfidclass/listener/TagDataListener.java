/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass.listener, not served):
 * a listener told the data of a tag operation.
 */
package com.eltalia.rfidapi2.rfidclass.listener;

import com.eltalia.rfidapi2.rfidclass.TagData;

public interface TagDataListener {
    void result(String option, TagData data);
}
