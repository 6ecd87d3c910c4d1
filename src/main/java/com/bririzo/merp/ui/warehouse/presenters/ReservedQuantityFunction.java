/*
 * Reads getReservedQuantity() from a StockQuantity for annimon stream sums. Any other element type
 * throws ClassCastException.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.function.ToDoubleFunction;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;

public final class ReservedQuantityFunction implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object object) {
        return ((StockQuantity) object).getReservedQuantity();
    }
}
