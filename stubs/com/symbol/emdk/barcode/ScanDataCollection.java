/*
 * Stand-in for Zebra's EMDK scan data (com.symbol.emdk.barcode): see com.symbol.emdk.EMDKManager.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;

/**
 * Lists the data of one scan; in this stub it is built straight from plain code strings.
 */
public class ScanDataCollection {
    private final ArrayList<ScanData> scanData = new ArrayList<>();

    public ScanDataCollection(String... codes) {
        for (String code : codes) {
            scanData.add(new ScanData(code));
        }
    }

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }

    public static class ScanData {
        private final String data;

        ScanData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }
}
