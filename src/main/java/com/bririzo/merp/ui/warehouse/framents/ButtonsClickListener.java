/*
 * Declares the callbacks a quantity/packaging dialog reports to its host: confirm and next actions
 * with quantity, move line ids, packaging and weight, a cancel action, and packaging changes whose
 * recomputed order line arrives through the given callback.
 */
package com.bririzo.merp.ui.warehouse.framents;

import androidx.annotation.Nullable;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.OrderLine;

import java.util.List;
import java.util.function.Consumer;

interface ButtonsClickListener {
    void positiveClick(float qty, List<ErpIdPair> moveLinesIds, ErpIdPair packaging, float weight);
    void nextBtnClick(float qty, List<ErpIdPair> moveLinesIds, ErpIdPair packaging, float weight);
    void negativeClick();
    void onPackagingChanged(@Nullable ErpIdPair packaging,
                            float qty, float weight, String disposeLocation, Consumer<OrderLine> callback);
}
