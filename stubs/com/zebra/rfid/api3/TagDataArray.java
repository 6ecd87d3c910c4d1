/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * a batch of read tags taken from the reader's buffer.
 */
package com.zebra.rfid.api3;

public class TagDataArray {
    private final TagData[] tags;

    TagDataArray(TagData[] tags) {
        this.tags = tags;
    }

    public TagData[] getTags() {
        return tags;
    }

    public int getLength() {
        return tags.length;
    }
}
