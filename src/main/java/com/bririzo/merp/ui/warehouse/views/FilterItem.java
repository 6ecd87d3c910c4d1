/*
 * Holds one selectable filter option: a label plus whichever single criterion its constructor
 * fills, such as a picking state, assignee, scheduled date, wave state, query domain, id pair,
 * model, picking type ids or color. The checked state can be flipped or set, and an optional
 * listener is told the new value on each change. Two items are equal, or duplicates, when their
 * texts match, regardless of the criterion each carries. Fields that no constructor touches keep
 * their defaults: null, false, -1 or 0.
 */
package com.bririzo.merp.ui.warehouse.views;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.util.StockPickingAssigneeState;
import com.bririzo.merp.ui.warehouse.util.StockPickingScheduledDate;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class FilterItem {
    public static int LATE_ID = 5;

    private StockPickingState stockPickingState;
    private StockPickingAssigneeState stockPickingAssigneeState;
    private StockPickingWaveState stockPickingWaveState;
    private StockPickingScheduledDate stockPickingScheduledDate;
    /**
     * Query conditions for this item. The single-object constructor wraps its argument in a fresh
     * one-element list, and InventoryFilter reads only the first element.
     */
    private ArrayList<Object> domain;
    private String text;
    private ErpIdPair erpIdPair;
    private boolean isChecked = false;
    private String model;
    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;
    /**
     * 0 unless given to the constructor.
     */
    private int maxOrders = 0;
    /**
     * Null unless a color is given through the constructor or through setColor.
     */
    private Integer color;
    /**
     * Optional callback that receives the new checked value from both changeChecked and
     * setChecked.
     */
    private Consumer<Boolean> onCheckChangeListener = null;
    private List<ErpId> stockPickingTypeIds;

    public FilterItem() {
    }

    public FilterItem(String text) {
        this.text = text;
    }

    public FilterItem(String text, ErpIdPair erpIdPair) {
        this.text = text;
        this.erpIdPair = erpIdPair;
    }

    public FilterItem(String text, Object domain) {
        this.text = text;
        this.domain = new ArrayList<>();
        this.domain.add(domain);
    }

    public FilterItem(String text, String model, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.model = model;
    }

    public FilterItem(String text, List<ErpId> stockPickingTypeIds, boolean isChecked) {
        this.text = text;
        this.stockPickingTypeIds = stockPickingTypeIds;
        this.isChecked = isChecked;
    }

    public FilterItem(StockPickingAssigneeState stockPickingAssigneeState, String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.stockPickingAssigneeState = stockPickingAssigneeState;
    }

    public FilterItem(StockPickingScheduledDate stockPickingScheduledDate, String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.stockPickingScheduledDate = stockPickingScheduledDate;
    }

    public FilterItem(StockPickingState stockPickingState, String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.stockPickingState = stockPickingState;
    }

    public FilterItem(StockPickingWaveState stockPickingWaveState, String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
        this.stockPickingWaveState = stockPickingWaveState;
    }

    public FilterItem(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public FilterItem(String text, ArrayList<Object> domain, int maxOrders) {
        this.text = text;
        this.domain = domain;
        this.maxOrders = maxOrders;
    }

    public int getMaxOrders() {
        return maxOrders;
    }

    public StockPickingState getStockPickingState() {
        return stockPickingState;
    }

    public StockPickingAssigneeState getStockPickingAssigneeState() {
        return stockPickingAssigneeState;
    }

    public StockPickingScheduledDate getStockPickingScheduledDate() {
        return stockPickingScheduledDate;
    }

    public StockPickingWaveState getStockPickingWaveState(){
        return stockPickingWaveState;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void changeChecked() {
        isChecked = !isChecked;
        if (onCheckChangeListener != null) {
            onCheckChangeListener.accept(isChecked);
        }
    }

    /**
     * Notifies the listener even when the value does not change; for example, setChecked(true) on
     * an item that is already checked still calls it with true.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (onCheckChangeListener != null) {
            onCheckChangeListener.accept(checked);
        }
    }

    public ErpIdPair getErpIdPair() {
        return erpIdPair;
    }

    /**
     * Matches on text alone; a null list, or a null text on this item, gives false. For example,
     * an item labelled "Late" counts as a duplicate of any list that holds another "Late",
     * whatever criteria the two carry.
     */
    public boolean isDublicate(List<FilterItem> listToCheck){
        if(listToCheck == null){
            return false;
        }
        for (FilterItem item : listToCheck){
            if(text != null && text.equals(item.getText())) {
                return true;
            }
        }
        return false;
    }

    public String getModel() {
        return model;
    }

    public ArrayList<Object> getDomain() {
        return domain;
    }

    public List<ErpId> getStockPickingTypeIds() {
        return stockPickingTypeIds;
    }

    public void setOnCheckChangeListener(Consumer<Boolean> listener) {
        onCheckChangeListener = listener;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Only the text is compared, so items built by different constructors but with the same label
     * are equal; InventoryFilter.isCheckedState relies on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilterItem)) {
            return false;
        }
        FilterItem that = (FilterItem) o;
        return this.text.equals(that.text);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
