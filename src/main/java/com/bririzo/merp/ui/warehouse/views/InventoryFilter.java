/*
 * Collects the checked inventory filter items into five groups, plus location and product id
 * pairs, and turns them into one query domain. The add methods append only items that are checked
 * and carry a domain, creating each group's list on demand. reset() empties the five groups, and
 * getDomain() walks every group in a fixed order, passing each group's conditions to
 * OEDomain.orList and appending the result. Static builders produce the single-condition domains
 * for the preset filters; the date-based ones read the current date each time they are called. The
 * InventoryPreFilter enum pairs each preset with a string value and a label resource.
 */
package com.bririzo.merp.ui.warehouse.views;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryFilter {
    /**
     * Each group stays null until an add method accepts an item or reset runs; getDomain skips a
     * null group but still processes an empty one.
     */
    private List<FilterItem> inventoryMyCountsFilters;
    private List<FilterItem> inventoryStateFilters;
    private List<FilterItem> inventoryStateStockReservationFilters;
    private List<FilterItem> inventoryStateExpirationAlertFilters;
    private List<FilterItem> inventoryQuantitiesFilters;
    /**
     * The location and product lists are replaced wholesale by their setters, and getDomain turns
     * each pair's key into an equality condition.
     */
    private List<ErpIdPair> mLocationFilterList;
    private List<ErpIdPair> mProductFilterList;

    public List<ErpIdPair> getLocationFilterList() {
        return mLocationFilterList;
    }

    public void setLocationFilterList(List<ErpIdPair> locationFilterList) {
        mLocationFilterList = locationFilterList;
    }

    public List<ErpIdPair> getProductFilterList() {
        return mProductFilterList;
    }

    public void setProductFilterList(List<ErpIdPair> productFilterList) {
        mProductFilterList = productFilterList;
    }

    public List<FilterItem> getMyCountsFilters() {
        return inventoryMyCountsFilters;
    }

    public List<FilterItem> getStateFilters() {
        return inventoryStateFilters;
    }

    public List<FilterItem> getStockReservationFilters() {
        return inventoryStateStockReservationFilters;
    }

    public List<FilterItem> getExpirationAlertFilters() {
        return inventoryStateExpirationAlertFilters;
    }

    public List<FilterItem> getQuantitiesFilters(){
        return inventoryQuantitiesFilters;
    }

    /**
     * Searches the groups in turn and stops at the first hit. Matching uses FilterItem.equals,
     * that is, the text, so the item counts as checked if any stored item has the same label; the
     * stored items were checked when added, but their flag is not read here.
     */
    public boolean isCheckedState(FilterItem filterItem) {
        if (checkFilterItemChecked(filterItem, inventoryMyCountsFilters)) {
            return true;
        } else if (checkFilterItemChecked(filterItem, inventoryStateFilters)) {
            return true;
        } else if (checkFilterItemChecked(filterItem, inventoryStateStockReservationFilters)) {
            return true;
        } else if (checkFilterItemChecked(filterItem, inventoryStateExpirationAlertFilters)) {
            return true;
        } else if (checkFilterItemChecked(filterItem, inventoryQuantitiesFilters)) {
            return true;
        }
        return false;
    }

    private boolean checkFilterItemChecked (FilterItem filterItem, List<FilterItem> filters) {
        if (filters == null) {
            return false;
        }
        for (FilterItem fi : filters) {
            if (fi.equals(filterItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only items that have a domain and are checked, creating the list for the first one
     * kept; if none pass, the group stays as it was, possibly null. Nothing is deduplicated, so
     * calling this twice with the same items stores them twice. The other four add methods follow
     * the same rules for their own groups.
     */
    public void addMyCounts(List<FilterItem> items) {
        for (FilterItem item : items) {
            if (item.getDomain() == null  || !item.isChecked()) {
                continue;
            }
            if (inventoryMyCountsFilters == null) {
                inventoryMyCountsFilters = new ArrayList<>();
            }
            inventoryMyCountsFilters.add(item);
        }
    }

    public void addState(List<FilterItem> items) {
        for (FilterItem item : items) {
            if (item.getDomain() == null  || !item.isChecked()) {
                continue;
            }
            if (inventoryStateFilters == null) {
                inventoryStateFilters = new ArrayList<>();
            }
            inventoryStateFilters.add(item);
        }
    }

    public void addStateStockReservations(List<FilterItem> items) {
        for (FilterItem item : items) {
            if (item.getDomain() == null  || !item.isChecked()) {
                continue;
            }
            if (inventoryStateStockReservationFilters == null) {
                inventoryStateStockReservationFilters = new ArrayList<>();
            }
            inventoryStateStockReservationFilters.add(item);
        }
    }

    public void addStateExpirationAlerts(List<FilterItem> items) {
        for (FilterItem item : items) {
            if (item.getDomain() == null  || !item.isChecked()) {
                continue;
            }
            if (inventoryStateExpirationAlertFilters == null) {
                inventoryStateExpirationAlertFilters = new ArrayList<>();
            }
            inventoryStateExpirationAlertFilters.add(item);
        }
    }

    public void addStateQuantities(List<FilterItem> items) {
        for (FilterItem item : items) {
            if (item.getDomain() == null  || !item.isChecked()) {
                continue;
            }
            if (inventoryQuantitiesFilters == null) {
                inventoryQuantitiesFilters = new ArrayList<>();
            }
            inventoryQuantitiesFilters.add(item);
        }
    }

    /**
     * Leaves every group as an empty, non-null list; the location and product lists are not
     * touched. After this, getDomain passes each group to OEDomain.orList even when the group
     * holds nothing.
     */
    public void reset() {
        if (inventoryMyCountsFilters == null) {
            inventoryMyCountsFilters = new ArrayList<>();
        } else {
            inventoryMyCountsFilters.clear();
        }

        if (inventoryStateFilters == null) {
            inventoryStateFilters = new ArrayList<>();
        } else {
            inventoryStateFilters.clear();
        }

        if (inventoryStateStockReservationFilters == null) {
            inventoryStateStockReservationFilters = new ArrayList<>();
        } else {
            inventoryStateStockReservationFilters.clear();
        }

        if (inventoryStateExpirationAlertFilters == null) {
            inventoryStateExpirationAlertFilters = new ArrayList<>();
        } else {
            inventoryStateExpirationAlertFilters.clear();
        }

        if (inventoryQuantitiesFilters == null) {
            inventoryQuantitiesFilters = new ArrayList<>();
        } else {
            inventoryQuantitiesFilters.clear();
        }

    }

    /**
     * Builds one flat list by appending, group by group, what OEDomain.orList returns for that
     * group's conditions. The order is fixed: my counts, state, reservations, expiration alerts,
     * quantities, locations, then products.
     */
    public ArrayList<Object> getDomain() {
        ArrayList<Object> mainDomain = new ArrayList<>();

        if (inventoryMyCountsFilters != null) {
            // The array is sized to the group, and each item contributes only the first entry of
            // its domain list; two stored state items, for example, give a two-element array that
            // is handed to orList together.
            Object[] somePartDomain = new Object[inventoryMyCountsFilters.size()];
            int i = 0;
            for (FilterItem item : inventoryMyCountsFilters) {
                somePartDomain[i] = item.getDomain().get(0);
                i++;
            }
            mainDomain.addAll(OEDomain.orList(somePartDomain));
        }

        if (inventoryStateFilters != null) {
            Object[] somePartDomain = new Object[inventoryStateFilters.size()];
            int i = 0;
            for (FilterItem item : inventoryStateFilters) {
                somePartDomain[i] = item.getDomain().get(0);
                i++;
            }
            mainDomain.addAll(OEDomain.orList(somePartDomain));
        }

        if (inventoryStateStockReservationFilters != null) {
            Object[] somePartDomain = new Object[inventoryStateStockReservationFilters.size()];
            int i = 0;
            for (FilterItem item : inventoryStateStockReservationFilters) {
                somePartDomain[i] = item.getDomain().get(0);
                i++;
            }
            mainDomain.addAll(OEDomain.orList(somePartDomain));
        }

        if (inventoryStateExpirationAlertFilters != null) {
            Object[] somePartDomain = new Object[inventoryStateExpirationAlertFilters.size()];
            int i = 0;
            for (FilterItem item : inventoryStateExpirationAlertFilters) {
                somePartDomain[i] = item.getDomain().get(0);
                i++;
            }
            mainDomain.addAll(OEDomain.orList(somePartDomain));
        }

        if (inventoryQuantitiesFilters != null) {
            Object[] somePartDomain = new Object[inventoryQuantitiesFilters.size()];
            int i = 0;
            for (FilterItem item : inventoryQuantitiesFilters) {
                somePartDomain[i] = item.getDomain().get(0);
                i++;
            }
            mainDomain.addAll(OEDomain.orList(somePartDomain));
        }

        if (mLocationFilterList != null) {
            Object[] somePartDomain = new Object[mLocationFilterList.size()];
            int i = 0;
            for (ErpIdPair locationFilter : mLocationFilterList) {
                // Each pair's key becomes a location_id equality; pairs with keys 3 and 7 give two
                // conditions, one per location, passed to orList together.
                somePartDomain[i] = OEDomain.eq("location_id", locationFilter.getKey());
                i++;
            }
            mainDomain.addAll(OEDomain.orList(somePartDomain));
        }

        if (mProductFilterList != null) {
            Object[] somePartDomain = new Object[mProductFilterList.size()];
            int i = 0;
            for (ErpIdPair productFilter : mProductFilterList) {
                somePartDomain[i] = OEDomain.eq("product_id", productFilter.getKey());
                i++;
            }
            mainDomain.addAll(OEDomain.orList(somePartDomain));
        }

        return mainDomain;
    }

    /**
     * Reads the user id from the ErpService session at call time, so the domain reflects whichever
     * session is active when it is built.
     */
    public static Object[] getCountMeFilterDomain() {
        return OEDomain.eq("user_id", ErpService.getInstance().getSession().getUserId());
    }

    /**
     * Today's date is formatted with ERP_SHORT_DATE_FORMAT on each call and matched exactly. The
     * late filter below uses the same date with a strict less-than test, so a given day never
     * falls into both filters.
     */
    public static Object[] getToDoTodayFilterDomain() {
        return OEDomain.eq("inventory_date", ValueHelper.ERP_SHORT_DATE_FORMAT.format(new Date()));
    }

    public static Object[] getLateFilterDomain() {
        return OEDomain.lt("inventory_date", ValueHelper.ERP_SHORT_DATE_FORMAT.format(new Date()));
    }

    /**
     * The quantity field name comes from StockQuantity instead of a literal; only values strictly
     * below zero match.
     */
    public static Object[] getNegativeStockDomain() {
        return OEDomain.lt(StockQuantity.getQuantityField(), 0);
    }

    /**
     * Compares the lot's alert date, reached through lot_id, against today with less-or-equal, so
     * alerts due today are included.
     */
    public static Object[] getExpirationAlertsDomain() {
        return OEDomain.lte("lot_id.alert_date", ValueHelper.getDateToPutOdooWithoutTime(new Date()));
    }

    public static Object[] getReservationsDomain() {
        return OEDomain.gt("reserved_quantity", 0);
    }

    /**
     * The less-than and more-than filters split on the sign of inventory_diff_quantity; a
     * difference of exactly 0 matches neither filter.
     */
    public static Object[] getLessThanOnHandDomain() {
        return OEDomain.lt("inventory_diff_quantity", 0);
    }

    public static Object[] getMoreThanOnHandDomain() {
        return OEDomain.gt("inventory_diff_quantity", 0);
    }

    /**
     * Preset inventory filters, each pairing a string value with the string resource that labels
     * it.
     */
    public enum InventoryPreFilter {
        COUNT_ME("count_me", R.string.count_me),
        TO_DO_TODAY("to_do_today", R.string.to_do_today),
        LATE("late", R.string.label_late),
        NEGATIVE_STOCK("negative_stock", R.string.negative_stock),
        EXPIRATION_ALERTS("expiration_alerts", R.string.expiration_alerts),
        RESERVATIONS("reservations", R.string.reservations);

        private String mValue;
        private int mStringResource;

        InventoryPreFilter(String value, int stringResource) {
            mValue = value;
            mStringResource = stringResource;
        }

        public String getValue() {
            return mValue;
        }

        public int getStringResource() {
            return mStringResource;
        }
    }
}
