/*
 * Gives callers an ErpRecord model and its parent model.
 */
package com.bririzo.merp.ui.util;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public interface ModelProvider {

    ErpRecord getModel();

    ErpRecord getParentModel();

}
