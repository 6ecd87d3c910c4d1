/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the operations of the stand-in reader and its buffer of read tags.
 */
package com.zebra.rfid.api3;

public class Actions {
    public final TagAccess TagAccess;
    public final Inventory Inventory = new Inventory();
    public final PreFilters PreFilters = new PreFilters();
    public final TagLocationing TagLocationing = new TagLocationing();
    private final RFIDReader reader;

    Actions(RFIDReader reader) {
        this.reader = reader;
        this.TagAccess = new TagAccess(reader);
    }

    /** Takes at most maxTags tags from the buffer; null when it is empty. */
    public TagData[] getReadTags(int maxTags) {
        return reader.takeReadTags(maxTags);
    }

    public TagDataArray getReadTagsEx(int maxTags) {
        TagData[] tags = reader.takeReadTags(maxTags);
        return tags == null ? null : new TagDataArray(tags);
    }

    public class Inventory {
        public void stop() throws InvalidUsageException, OperationFailureException {
            reader.checkConnected();
        }
    }

    /** The stand-in reader keeps no prefilters. */
    public class PreFilters {
        public void deleteAll() {
        }
    }

    public class TagLocationing {
        /** Reports the tag's relative distance every 200 ms while it is in the field, until Stop. */
        public void Perform(String tagId, String mask, AntennaInfo antennaInfo)
                throws InvalidUsageException, OperationFailureException {
            reader.startLocating(tagId);
        }

        public void Stop() throws InvalidUsageException, OperationFailureException {
            reader.checkConnected();
            reader.stopLocating();
        }
    }
}
