/*
 * Acts as the view for InventoryOdoo15ListPresenter on the inventory adjustment list, in either a
 * manual or an RFID mode. The presenter calls back into it to show dialogs, filter chips and the
 * discrepancy banner, to open other activities and to read settings. An IaSessionTracker, built in
 * initPresenter and shared with the presenter, records one session per view. The session is
 * started in onViewCreated, marked as possibly abandoned on each pause, reconciled when the
 * settings screen returns, and completed in onDestroyView. initPresenter must therefore run before
 * onViewCreated, or tracker is still null there.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.DataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.scan.util.SettingsUtilKt;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.TagLayout;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity;
import com.bririzo.merp.ui.warehouse.ListViewInventoryAdjustmentOdoo15;
import com.bririzo.merp.ui.warehouse.LocateRfidTagActivity;
import com.bririzo.merp.ui.warehouse.ProductHistoryActivity;
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity;
import com.bririzo.merp.ui.warehouse.adapters.InventoryOdoo15Adapter;
import com.bririzo.merp.ui.warehouse.analytics.SignatureBuilder;
import com.bririzo.merp.ui.warehouse.analytics.ia.EndEvent;
import com.bririzo.merp.ui.warehouse.analytics.ia.EntryPoint;
import com.bririzo.merp.ui.warehouse.analytics.ia.IaFilterSnapshot;
import com.bririzo.merp.ui.warehouse.analytics.ia.IaSessionTracker;
import com.bririzo.merp.ui.warehouse.analytics.ia.SharedPrefsIaAbandonedSessionStore;
import com.bririzo.merp.ui.warehouse.analytics.ia.WhTransferIaSettingsProvider;
import com.bririzo.merp.ui.warehouse.domain.ResetCountedQuantitiesUseCase;
import com.bririzo.merp.ui.warehouse.model.InventoryOdoo15Settings;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.presenters.InventoryOdoo15ListPresenter;
import com.bririzo.merp.ui.warehouse.repositories.InstantInventoryRepositoryImpl;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepositoryImp;
import com.bririzo.merp.ui.warehouse.repositories.StockQuantitiesRepositoryImpl;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.BannerView;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.RfidTagData;
import com.bririzo.merp.util.SgtinUtils;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.analytics.AnalyticsProvider;

import java.time.Clock;

import java.text.DateFormat;
import java.util.List;

public class Inventory15ListFragment extends ListFragment implements ListViewInventoryAdjustmentOdoo15 {

    /**
     * Bundle key for the analytics entry point. When it is absent, resolveEntryPoint falls back to
     * HOME_MAIN_MENU.
     */
    private static final String ARG_ENTRY_POINT = "Inventory15ListFragment.ARG_ENTRY_POINT";

    private TagLayout mFilters;
    private UnknownTagsDialog unknownTagsDialog = null;
    private MotionLayout bannerLayout;
    /**
     * These defaults only hold until the first onStart, which reloads both flags from
     * ErpPreference.
     */
    private boolean eanNomenclatureSupport = true;
    private boolean proprietaryNomenclatureSupport = false;
    private IaSessionTracker tracker;
    /**
     * Registered in the field initializer because the Activity Result API requires registration
     * before the fragment is created. On return, whatever the result code, it reapplies adapter
     * settings and lets the tracker pick up any changed settings.
     */
    private  final ActivityResultLauncher<Intent> openSettingsFragment = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    pushAdapterSettings();
                    if (tracker != null) tracker.reconcileSettings();
                });

    public static Inventory15ListFragment newInstance(ListType type) {
        final Inventory15ListFragment fragment = new Inventory15ListFragment();
        final Bundle args = new Bundle();

        args.putSerializable("ListFragment.TYPE_EXTRA", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static Inventory15ListFragment newInstance(ListType type, EntryPoint entryPoint) {
        final Inventory15ListFragment fragment = new Inventory15ListFragment();
        final Bundle args = new Bundle();

        args.putSerializable("ListFragment.TYPE_EXTRA", type);
        args.putSerializable(ARG_ENTRY_POINT, entryPoint);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only overload that stores the RFID flag and the location; the other two leave both
     * unset.
     */
    public static Inventory15ListFragment newInstance(ListType type, boolean isRfid, ErpRecord location, EntryPoint entryPoint) {
        final Inventory15ListFragment fragment = new Inventory15ListFragment();
        final Bundle args = new Bundle();

        args.putSerializable("ListFragment.TYPE_EXTRA", type);
        args.putBoolean("ListFragment.ARG_IS_RFID", isRfid);
        args.putSerializable("ListFragment.ARG_LOCATION", location);
        args.putSerializable(ARG_ENTRY_POINT, entryPoint);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initPresenter(Bundle arguments) {
        // The tracker is built before either presenter so that both branches share the same
        // instance that the lifecycle callbacks below drive.
        tracker = new IaSessionTracker(
                AnalyticsProvider.INSTANCE.getRouter(),
                new WhTransferIaSettingsProvider(requireContext()),
                new SignatureBuilder(),
                Clock.systemUTC(),
                new SharedPrefsIaAbandonedSessionStore(requireContext())
        );
        // The RFID presenter also gets the instant inventory repository, the scan location and a
        // use case for resetting counted quantities. The manual one needs only the transfer
        // repository and the tracker.
        if (isRFID) {
            presenter = new InventoryOdoo15ListPresenter(
                    this,
                    new InternalTransferRepositoryImp(mActivity),
                    new InstantInventoryRepositoryImpl(),
                    true,
                    this.location,
                    tracker,
                    new ResetCountedQuantitiesUseCase(new StockQuantitiesRepositoryImpl(new DataService())));
        } else {
            presenter = new InventoryOdoo15ListPresenter(this, new InternalTransferRepositoryImp(mActivity), tracker);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial filter is taken from the presenter so the session starts with the filter
        // state shown when the view appears.
        IaFilterSnapshot initialFilter = getInventoryOdoo15ListPresenter().currentFilterSnapshot();
        tracker.start(resolveEntryPoint(), isRFID, initialFilter);
    }

    private EntryPoint resolveEntryPoint() {
        Bundle args = getArguments();
        if (args != null) {
            EntryPoint ep = (EntryPoint) args.getSerializable(ARG_ENTRY_POINT);
            if (ep != null) return ep;
        }
        return EntryPoint.HOME_MAIN_MENU;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause, not only on exit. If the user comes back, the session stays open
        // and is only closed in onDestroyView.
        tracker.markPotentiallyAbandoned();
    }

    @Override
    public void onDestroyView() {
        // The session is completed before the base class tears the view down.
        tracker.complete(resolveEndEvent());
        super.onDestroyView();
    }

    private EndEvent resolveEndEvent() {
        // The side-menu check comes first, so a finishing activity reached through the side menu
        // still reports NAVIGATED_TO_OTHER_MENU. Only a finishing activity without side-menu
        // navigation counts as BACK_TO_HOME. Every other case also reports
        // NAVIGATED_TO_OTHER_MENU.
        if (getActivity() instanceof ErpBaseUserActivity && ((ErpBaseUserActivity) getActivity()).isNavigatingViaSideMenu()) {
            return EndEvent.NAVIGATED_TO_OTHER_MENU;
        }
        if (getActivity() != null && getActivity().isFinishing()) {
            return EndEvent.BACK_TO_HOME;
        }
        return EndEvent.NAVIGATED_TO_OTHER_MENU;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mFilters = view.findViewById(R.id.filters);

        view.findViewById(R.id.textViewStateLabel).setVisibility(View.GONE);

        bannerLayout = view.findViewById(R.id.banner_container);

        BannerView bannerView = view.findViewById(R.id.banner);
        bannerView.setMessage(R.string.some_discrepancies_were_found);
        bannerView.setVisibilityInfoLabel(View.VISIBLE);

        bannerView.setPositiveBtnVisibility(View.VISIBLE);
        bannerView.setPositiveBtnLabel(R.string.more_details);
        // The banner's "more details" button hands the click to the presenter. The banner only
        // slides in when refreshBannerViewState(true) runs.
        bannerView.setPositiveAction(v -> getInventoryOdoo15ListPresenter().onMoreDetailsClick());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both preferences are reread on each start, so the getters below return cached values
        // that reflect changes made while the fragment was stopped.
        eanNomenclatureSupport = ErpPreference.isEanNomenclatureSupport(requireContext());
        proprietaryNomenclatureSupport = ErpPreference.isProprietaryNomenclatureSupport(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are pushed on every resume so the adapter reflects changes made on other
        // screens.
        pushAdapterSettings();
    }

    private void pushAdapterSettings() {
        // Does nothing unless the adapter is an InventoryOdoo15Adapter. The three flags are read
        // per mode using isRFID.
        if (adapter instanceof InventoryOdoo15Adapter) {
            InventoryOdoo15Adapter adapter = (InventoryOdoo15Adapter) this.adapter;
            adapter.setSettings(new InventoryOdoo15Settings(
                    SettingsUtilKt.isHideProductQty(mActivity, isRFID),
                    SettingsUtilKt.isHideApplyButton(mActivity, isRFID),
                    SettingsUtilKt.startCountFromZero(mActivity, isRFID)));

            DateFormat dateFormat = ValueHelper.getDateFormatForTranslation(mActivity, ErpFieldType.DATE);
            // The date format takes the ERP session's time zone, so dates appear in that zone
            // rather than in the device's.
            dateFormat.setTimeZone(ErpService.getInstance().getSession().getTimeZone());
            adapter.setDateFormat(dateFormat);
        }
    }

    @Override
    protected boolean isRfidEnabled() {
        // Depends only on whether a location was given, not on the isRFID flag.
        return this.location != null;
    }

    @Override
    public void openInventoryHistory(ErpRecord product, ErpId company, ErpId warehouse, ErpIdPair lot) {
        // A null product opens nothing and only shows a toast.
        if (product != null) {
            Intent intent = new Intent(getActivity(), ProductHistoryActivity.class);
            intent.putExtra("InfoActivity.PRODUCT_ID_EXTRA", product);
            intent.putExtra("InstantInventoryActivity.COMPANY_ID_EXTRA", company);
            intent.putExtra("InstantInventoryActivity.LOCATION_ID_EXTRA", warehouse);
            intent.putExtra("InstantInventoryActivity.LOT_ID_EXTRA", lot);
            startActivity(intent);
        } else {
            showToast(R.string.toast_transfer_no_product);
        }
    }

    @Override
    public void setScannedFilter(ErpRecord record) {
        // All chips are removed first, so at most one scanned filter chip is shown at a time.
        mFilters.removeAllViews();
        View record_item = createFilterView(record);
        record_item.findViewById(R.id.btn_delete).setOnClickListener(v -> {
            // Deleting the chip both removes it from the layout and clears the presenter's filter,
            // which keeps the two in step.
            mFilters.removeView(record_item);
            getInventoryOdoo15ListPresenter().resetFilter();
        });
        mFilters.addView(record_item);
    }

    private View createFilterView(ErpRecord record) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tag_item_filter, mFilters, false);
        // The same value is used for both margins of the chip.
        int margin = 5;
        TagLayout.LayoutParams params = new TagLayout.LayoutParams(margin, margin);
        view.setLayoutParams(params);
        TextView text = view.findViewById(R.id.tag_title);
        String name = record.getDisplayName();
        // Falls back to the record name when the display name is empty.
        text.setText(ValueHelper.isEmpty(name) ? record.getName() : name);
        return view;
    }

    @Override
    public void showUnknownTagsDialog(List<? extends UnknownTagItem> items) {
        // The dialog is kept in unknownTagsDialog so updateUnknownItems can refresh its list while
        // it is open.
        UnknownTagsDialog dialog = UnknownTagsDialog.newInstance(new UnknownTagsDialog.Listener() {
            @Override
            public void onCancel() {
                // Clearing the reference makes later updateUnknownItems calls do nothing.
                unknownTagsDialog = null;
            }

            @Override
            public void onLocateItem(UnknownTagItem item) {
                if (unknownTagsDialog != null) {
                    unknownTagsDialog.dismiss();
                }
                // The tag's EPC is converted to tag data so the locate screen can search for that
                // one tag.
                final RfidTagData tagData = SgtinUtils.rfidTagToTagData(item.getEpc());
                startActivity(LocateRfidTagActivity.newInstance(requireContext(), tagData));
            }
        });

        dialog.setItems(items);
        dialog.show(mActivity.getSupportFragmentManager(), "dialog");

        unknownTagsDialog = dialog;
    }

    @Override
    public void updateUnknownItems(List<? extends UnknownTagItem> items) {
        // Updates that arrive while no dialog is tracked are dropped.
        if (unknownTagsDialog != null) {
            unknownTagsDialog.setItems(items);
        }
    }

    @Override
    public void transferToSettingsScreen(StockPickingZone zone) {
        Intent intent = WarehouseSettingsActivity.newInstance(mActivity, zone);
        // Launched through the registered launcher so that the return triggers the settings
        // refresh.
        openSettingsFragment.launch(intent);
    }

    @Override
    public void showInventoryReasonDialog(String defaultValue, boolean anyHasNoQty, Consumer<String> onOk) {
        final DialogUtil.DialogBuilder builder = DialogUtil.showCreateNewItemDialog(mActivity, defaultValue)
                .setTitle(R.string.title_inventory_adjustment_reference_reason)
                .setEditTextHint(R.string.label_inventory_reference_reason)
                .setOkAction(R.string.apply, onOk)
                .setNegativeAction(R.string.cancel, () -> {
                });
        // The extra message is added only when at least one line has no quantity set.
        if (anyHasNoQty) {
            builder.setMessage(R.string.message_lines_dont_have_qty_set);
        }
        builder.show(Integer.valueOf(32));
    }

    @Override
    public void showConfirmDialog(int title, String message, Runnable ok, Runnable cancel) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setOkAction(R.string.confirm, ok)
                .setNegativeAction(cancel)
                .show();
    }

    @Override
    public void setInventoryProfiles() {
        setSearchProfile(mProductProfile, mSourceProfile, mLotProfile, mPackagingTypeProfile);
    }

    @Override
    public void openInventoryDetailsScreen(StockQuantity quantity) {
        // Only a null quantity starts the instant inventory screen, flagged for this inventory
        // mode; a non-null quantity does nothing here.
        if (quantity == null) {
            Intent intent = new Intent(requireActivity(), InstantInventoryActivity.class);
            intent.putExtra("InstantInventoryActivity.INVENTORY_ODOO_15", true);
            startActivityForResult(intent, 27);
        }
    }

    @Override
    public void showWrongScan(int errmsgId, Object... params) {
        showWrongScan(getString(errmsgId, params));
    }

    @Override
    public void refreshRFIDSearch() {
        // Drops any pending message of the same code before posting a new one 200 ms later.
        // Repeated calls within that window therefore collapse into a single refresh.
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 200L);
    }

    @Override
    public void handleTriggerPress(boolean RBtnPressed) {
        if (RBtnPressed) {
            // The work is posted to the handler and rechecks isAdded and the RFID handler when it
            // runs, since the fragment may have detached after the post.
            mHandler.post(() -> {
                if (isAdded() && getRFIDHandler() != null) {
                    getInventoryOdoo15ListPresenter().onRfidTriggerPressed();
                }
            });
        }
        // The base class is called for both press and release, while the presenter is notified
        // only on press.
        super.handleTriggerPress(RBtnPressed);
    }

    @Override
    public void setSearchThreadBusy(boolean busy) {
        isSearchThreadBusy = busy;
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public boolean isHideApplyButton() {
        // Read from the inventory adjustment zone settings, unlike isHideProductQuantity, which
        // goes through the per-mode helper.
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY_ADJUSTMENT)
                .getInventoryAdjustmnetsSettings(mActivity)
                .isHideApplyButton();
    }

    @Override
    public boolean isHideProductQuantity() {
        return SettingsUtilKt.isHideProductQty(mActivity, isRFID);
    }

    @Override
    public boolean isApplyAllLinesAutomatically() {
        // Always read from the RFID inventory adjustment zone settings, whichever mode the
        // fragment is in.
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.RFID_INVENTORY_ADJUSTMENT)
                .getRfidInventoryAdjustmentsSettings(mActivity).isApplyAllLinesAutomatically();
    }

    @Override
    public boolean isStartCountFromZero() {
        return SettingsUtilKt.startCountFromZero(mActivity, false);
    }

    @Override
    public boolean isFastCount() {
        return WHTransferSettings.getInstance(mActivity, StockPickingZone.INVENTORY_ADJUSTMENT)
                .getInventoryAdjustmnetsSettings(mActivity)
                .isFastCount();
    }

    @Override
    public void refreshBannerViewState(boolean visible) {
        if (visible) {
            // The MotionLayout end state shows the banner and the start state hides it.
            bannerLayout.transitionToEnd();
        } else {
            bannerLayout.transitionToStart();
        }
    }

    @Override
    public void showCustomConfirmDialog(int message,
                                        String subMessage,
                                        int positiveButtonResId,
                                        Runnable onPositive,
                                        int neutralButtonResId,
                                        Runnable onNeutral,
                                        int negativeButtonResId,
                                        Runnable onNegative) {
        DialogUtil.confirmDialog(mActivity)
                .setTitle(message)
                .setMessage(subMessage)
                .setOkAction(positiveButtonResId, onPositive)
                .setNeutralAction(neutralButtonResId, onNeutral)
                .setNegativeAction(negativeButtonResId, onNegative)
                .show();
    }

    @Override
    public void showCreateNewItemDialog(StockQuantity quantity,
                                        boolean useDecimalInput,
                                        Consumer<String> onOkAction) {
        // Prefilled with the line's current counted quantity in display format.
        final DialogUtil.DialogBuilder builder =
                DialogUtil.showCreateNewItemDialog(getContext(), ValueHelper.getStringBeautyFormat(quantity.getInventoryQty()));
        builder.setEditTextHint(R.string.quantity)
                .setSelectAllOnFocus()
                .setTitle(R.string.сounted_quantity)
                .setOkAction(str -> {
                    // Empty input is ignored, so onOkAction never receives an empty string.
                    if (!ValueHelper.isEmpty(str)) {
                        onOkAction.accept(str);
                    }
                });
        if (useDecimalInput) {
            // The decimal flag lets a decimal point be typed; without it only whole numbers can be
            // entered.
            builder.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            builder.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        builder.show();
    }

    protected InventoryOdoo15ListPresenter getInventoryOdoo15ListPresenter() {
        // Returns null if the presenter is of another type. initPresenter always creates this
        // type, so callers here use the result without a null check.
        return presenter instanceof InventoryOdoo15ListPresenter ? (InventoryOdoo15ListPresenter) presenter : null;
    }

    @Override
    protected void updateData() {
        // The filter label and every presenter filter are reset before the base class reloads the
        // list.
        setTextFilterView(R.string.label_custom_filter);
        getInventoryOdoo15ListPresenter().resetAllFilter();
        super.updateData();
    }

    @Override
    public void openFilter(InventoryFilter filter, boolean currentOccupancyValueInDays) {
        InventoryFilterDialogFragment filterDialog =
                InventoryFilterDialogFragment.newInstance(currentOccupancyValueInDays);
        filterDialog.setInventoryFilter(filter);
        // When the dialog applies, the presenter is notified first and then updateData runs.
        filterDialog.setUpdateStockPickingListener(() -> {
            getInventoryOdoo15ListPresenter().onInventoryFilterApplied();
            updateData();
        });
        filterDialog.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean isEanNomenclatureSupport() {
        return this.eanNomenclatureSupport;
    }

    @Override
    public boolean isProprietaryNomenclatureSupport() {
        return this.proprietaryNomenclatureSupport;
    }

    @Override
    public boolean isIncrementByLotScanning() {
        Context context = getContext();
        // Returns false when the fragment is detached and has no context.
        return context != null && ErpPreference.isIncrementByScanningLot(context);
    }

    @Override
    public void openQuickInfo(ErpId pickingTypeId) {
        startActivity(InfoActivity.newInstance(requireContext(), pickingTypeId));
    }

    @Override
    public String getAnalyticsScreenKey() {
        // Key that identifies this screen to analytics.
        return "inventory_adjustments";
    }

    @Override
    public boolean isExternalTransfersEnabled() {
        return true;
    }

    @Override
    public void reloadBatch() {

    }

    @Override
    public void transferToExternalTransfersMenu(Warehouse warehouse, StockPickingType pickingType) {

    }
}
