/*
 * Read-only contract for a quality check as the warehouse UI shows it: its identity, messages,
 * test type, measured value against a norm unit, product, and line ids.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

import java.util.List;

public interface QualityCheckInfo {
    ErpId getId();

    String getNote();

    String getWarningMessage();

    String getFailureMessage();

    String getTestTypeValue();

    float getMeasure();

    String getNormUnit();

    ErpIdPair getProduct();

    List<ErpId> getLinesIds();

    String getTitle();

    String getMeasureSuccess();
}
