/*
 * Carries a list of records and their count as the result, and it can also be built from the
 * bare-list reply of newer servers, so callers always see one shape.
 */
package com.bririzo.merp.remote.dto.response;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.io.Serializable;
import java.util.List;

public class ErpDataResponse extends ErpBaseResponse {
    private ErpData result;

    public ErpDataResponse() {}

    /**
     * If the wrapped reply has a null list, result stays null instead of becoming an empty
     * ErpData.
     */
    public ErpDataResponse(ErpDataResponseOdoo17 response) {
        super(response);

        if (response.getResult() != null) {
            result = new ErpData(response.getResult());
        }
    }

    public ErpDataResponse(ErpBaseResponse base) {
        super(base);
    }

    public ErpData getResult() {
        return result;
    }

    public void setResult(ErpData result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints only the record count, for example ErpDataResponse(result=[length=3]).
        return "ErpDataResponse(result="
                                 + (result != null ? "[length="
                                            + result.length + "]" : null)
                                 + ")";
    }

    public static class ErpData implements Serializable {

        private List<ErpRecord> records;

        private int length;

        /**
         * length is fixed from records.size() here, so records must be non-null, and a later
         * setRecords call does not update it.
         */
        public ErpData(List<ErpRecord> records) {
            this.records = records;
            length = records.size();
        }

        public List<ErpRecord> getRecords() {
            return records;
        }

        public void setRecords(List<ErpRecord> records) {
            this.records = records;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }
}
