/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * one tag as the reader saw it: its EPC, signal strength, the memory read and, while locating,
 * its relative distance.
 */
package com.zebra.rfid.api3;

public class TagData {
    public LocationInfo LocationInfo;
    private final String tagId;
    private final short peakRssi;
    private final String memoryBankData;

    TagData(String tagId, short peakRssi, String memoryBankData, LocationInfo locationInfo) {
        this.tagId = tagId;
        this.peakRssi = peakRssi;
        this.memoryBankData = memoryBankData;
        this.LocationInfo = locationInfo;
    }

    public String getTagID() {
        return tagId;
    }

    public short getPeakRSSI() {
        return peakRssi;
    }

    public ACCESS_OPERATION_STATUS getOpStatus() {
        return ACCESS_OPERATION_STATUS.ACCESS_SUCCESS;
    }

    public String getMemoryBankData() {
        return memoryBankData;
    }

    public boolean isContainsLocationInfo() {
        return LocationInfo != null;
    }

    public static class LocationInfo {
        private final short relativeDistance;

        LocationInfo(short relativeDistance) {
            this.relativeDistance = relativeDistance;
        }

        public short getRelativeDistance() {
            return relativeDistance;
        }
    }
}
