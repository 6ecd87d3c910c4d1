/*
 * Holds a print definition with four string fields: name, report type, report name and display
 * name. The constructor copies each of them from an ErpRecord under the same key. The Gson
 * annotations map each field to that same key, so a Gson instance that honours @Expose writes and
 * reads exactly these four. FIELDS lists the four keys as a set.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Print {

    public static final String FIELD_NAME = "name";
    public static final String FIELD_REPORT_TYPE = "report_type";
    public static final String FIELD_REPORT_NAME = "report_name";
    public static final String FIELD_DISPLAY_NAME = "display_name";

    @Expose
    @SerializedName(FIELD_NAME)
    private String name;

    @Expose
    @SerializedName(FIELD_REPORT_TYPE)
    private String reportType;

    @Expose
    @SerializedName(FIELD_REPORT_NAME)
    private String reportName;

    @Expose
    @SerializedName(FIELD_DISPLAY_NAME)
    private String displayName;

    public Print(ErpRecord printData) {
        // A null record leaves all four fields null instead of throwing.
        if (printData != null) {
            name = printData.getStringValue(FIELD_NAME);
            reportType = printData.getStringValue(FIELD_REPORT_TYPE);
            reportName = printData.getStringValue(FIELD_REPORT_NAME);
            displayName = printData.getStringValue(FIELD_DISPLAY_NAME);
        }
    }

    public String getName() {
        return name;
    }

    public String getReportType() {
        return reportType;
    }

    public String getReportName() {
        return reportName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * This is a mutable static HashSet, so iteration order does not follow the order written here.
     */
    public static Set<String> FIELDS = new HashSet<>(Arrays.asList(FIELD_NAME, FIELD_DISPLAY_NAME, FIELD_REPORT_TYPE, FIELD_REPORT_NAME));
}
