/*
 * Declares a package-private single-method callback that hands back a product, its default and
 * selected units of measure, the unit lists, optional line unit ids, a quantity and a tracking
 * line.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.annimon.stream.Optional;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.model.OrderLine;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.util.ArrayList;
import java.util.List;

interface ProcessUomCallback {
    void invoke(ErpRecord product, UnitOfMeasure defaultUom, ArrayList<ErpIdPair> idPairs, Optional<List<Long>> linesUom, List<ErpIdPair> uomList, ErpIdPair selectedUom, float qty, OrderLine trackingLine);
}
