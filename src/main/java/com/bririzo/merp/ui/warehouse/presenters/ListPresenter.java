/*
 * Base presenter for paged lists of ErpRecord subclasses shown in a BaseListView. Subclasses
 * assign view and repository and supply getDomain and getMenuResource, while the base keeps loaded
 * items in data, the search text and the FAB-menu flag. Every loading entry point ends in
 * loadData(page, perPage, fromSearch). Its base version only handles the loading indicator and
 * keeps data non-null, so subclasses override it to fetch and then call displayData. reloadData
 * starts at 0 with fromSearch true, and loadNextPage starts at data.size() with false.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.HIBCBarcodeWrapper;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.BaseListView;
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPresenter<T extends ErpRecord, V extends BaseListView> implements TransferPickingListener<T> {

    /**
     * Whether the FAB menu is expanded. onClickFab toggles it, and either sub-FAB click clears it.
     */
    protected boolean isFABOpen = false;

    /**
     * Set by reloadData(boolean) for subclasses to read.
     */
    protected boolean isRefresh = false;
    protected V view;

    protected InternalTransferRepository repository;

    /**
     * Accumulates loaded items across pages. Its size doubles as the next-page offset.
     */
    protected List<T> data = new ArrayList<>();

    /**
     * Null until a query change or scan sets it. Queries are stored trimmed and lowercased, and
     * scanned codes as received.
     */
    protected String searchText;

    public abstract List<Object> getDomain();

    /**
     * The scanned code becomes the search text verbatim, without trimming or lowercasing, and the
     * list reloads from the start.
     */
    public void handleScannedCode(String code) {
        searchText = code;
        reloadData();
    }

    public void processScanResult(String barcode, int barcodeType, ErpRecord barcodeInfo, Float weight) {
        //currently not implemented
    }

    public void processGS1BarcodeResult(String barcode, BaseScannerFragment.GS1BarcodeWrapper record) {
        //currently not implemented
    }

    public void processHIBCBarcodeResult(String barcode, HIBCBarcodeWrapper record) {
        //currently not implemented
    }

    public void handleScannedGS1Code(BaseScannerFragment.GS1BarcodeWrapper data) {
        //currently not implemented
    }

    public boolean isHandleScan() {
        return true;
    }

    /**
     *  Return the action bar resource ID
     */
    public int getActionBarTitle() {
        return R.string.app_name;
    }

    public void loadData(int currentPage, boolean fromSearch) {
        // Default page size is 20.
        loadData(currentPage, 20, fromSearch);
    }

    public void loadData(int currentPage, int itemsPerPage, boolean fromSearch) {
        // Unless a pull-to-refresh is in progress, any shown loading indicator is hidden before
        // showLoading is called again.
        if (!view.isRefreshing()) view.hideLoading();

        view.showLoading();

        if (data == null) {
            data = new ArrayList<>();
        }
    }

    public void onActivityCreated() {

        // An empty list triggers a fetch. Otherwise the items already held are shown again without
        // a request.
        if (data.size() == 0) {

            view.showLoading();

            reloadData();

        } else { // Data was previously loaded

            displayData();
        }

    }

    public void displayData() {
        view.hideLoading();
        view.setRefreshing(false);
        view.setData(data);
    }



    public void onCreateView() {
        view.initList();
    }

    public void reloadData(boolean isRefresh) {
        this.isRefresh = isRefresh;
        loadData(0, true);
    }

    public void reloadData() {
        loadData(0, true);
    }



    public void loadData() {
        loadData(0, false);
    }

    public void loadNextPage() {
        // Offset-style paging: with 20 items loaded, the next request passes 20.
        loadData(data.size(), false);
    }

    public ErpPageController getPageController(int limit, int offset) {
        // Ignores limit and offset and returns a default controller.
        return new ErpPageController();
    }

    /**
     * Calls the method to update the data after search
     */
    public void loadSearchData(String request) {
        // Default behavior to load the list view
        reloadData();
    }

    public boolean onQueryTextChange(String newText) {
        // A null query clears the search text without refreshing the view.
        if (newText == null) {
            searchText = "";
            return false;
        }
        // For example, "  Wave 7 " becomes "wave 7". Returning false leaves the event to be
        // handled elsewhere.
        searchText = removeSpaces(newText.toLowerCase());
        view.refreshTextSearch();

        return false;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Removes the spaces on the beginning and the end of the string
     * In order to search through the list
     * @param request String to trim
     * @return trimmed String
     */
    private String removeSpaces(String request) {
        return request.trim();
    }

    public void onPopUpStateClick(int groupPosition) {
        //currently not implemented
    }

    public void onClickFirstFab() {
        isFABOpen = false;
    }

    public void onClickSecondFab() {
        isFABOpen = false;
    }

    /**
     * Each tap flips isFABOpen and opens or closes the menu to match.
     */
    public void onClickFab () {
        if(!isFABOpen){
            isFABOpen = true;
            view.showFABMenu();
        }else{
            isFABOpen = false;
            view.closeFABMenu();
        }
    }

    public boolean onOptionsItemSelected(int id) {
        return false;
    }

    public void prepareMenu(MenuItem menu) {
        //currently not implemented
    }

    public abstract int getMenuResource();

    public void onResume() {
        //currently not implemented
    }

    public void onClickFilter() {
        //currently not implemented
    }

    public void onActivityResult(int requestCode, int resultCode) {
        //currently not implemented
    }

    public void onRfidResult(List<String> code) {
        //currently not implemented
    }

    public void processRFIDScanResult() {
        //currently not implemented
    }

    public boolean isDataEmpty() {
        return ValueHelper.isEmpty(data);
    }
}
