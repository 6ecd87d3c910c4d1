/*
 * Provides a full-screen filter dialog that edits a shared StockPickingFilter for a picking list,
 * then applies it when the toolbar apply item is chosen. The caller must hand over the filter
 * through setStockPickingFilter before the view is created, because nearly every init method reads
 * it. The factory used picks a mode (putaway, manufacturing, package management, checking, or
 * plain picking types), and onCreateView uses that mode to decide which sections it shows and
 * initialises. Picker callbacks write partner, product, location, carrier, assignee and
 * scheduled-range choices straight into the filter. Tag check states and the dateFilter and
 * deadLineFilter fields wait until applyFilter rebuilds the filter from them. Apply then stores a
 * per-mode favourite when the switch is on, writes per-picking-type settings, notifies the
 * listeners and dismisses.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.VentorFilter;
import com.bririzo.merp.ui.warehouse.model.VentorFilterKt;
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.StockPickingAssigneeState;
import com.bririzo.merp.ui.warehouse.util.StockPickingScheduledDate;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.IconFilterItem;
import com.bririzo.merp.ui.warehouse.views.ImageButtonFilterItem;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.ui.warehouse.views.TagView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StockPickingFilterDialogFragment  extends DialogFragment{
    /**
     * Bundle keys read back in onCreate. Each factory sets only some of them, so an absent boolean
     * reads as false and an absent serializable reads as null.
     */
    protected static final String ARG_PICKING_TYPE = "OperationListFragment.ARG_PICKING_TYPE";
    protected static final String ARG_PICKING_TYPES = "OperationListFragment.ARG_PICKING_TYPES";
    protected static final String ARG_PUTAWAY_MENU = "ARG_PUTAWAY_MENU";
    protected static final String ARG_WAREHOUSE = "ARG_WAREHOUSE";
    protected static final String ARG_MANUFACTURING = "ARG_MANUFACTURING";
    protected static final String ARG_PACKAGE_MANAGEMENT = "ARG_PACKAGE_MANAGEMENT";
    protected static final String ARG_CHECKING_MODE = "ARG_CHECKING_MODE";

    /**
     * Null unless ARG_PICKING_TYPES was supplied. The warehouse tags, operation tags and location
     * domain are all built from this list.
     */
    private List<StockPickingType> mPickingTypes;
    /**
     * Read only in the same branch as mPickingTypes, and null when the factory did not supply
     * ARG_PICKING_TYPE. While it is null, saveWarehouseOperationsFilters and the plain-mode widget
     * rebuild in resetFilter are skipped, because both key off this type.
     */
    private StockPickingType mCurrentPickingType;
    private ApplyFilterListener mApplyFilterListener;
    private Switch aSwitch;
    private TextView textViewSourceLocation, textViewSourceLocationLabel, textViewPickingDate, textViewPickingDeadline;
    private LinearLayout warehouseLayout, assigneeLayout, locationLayout;
    private TagView tagOperationsType, tagWarehouse, tagScheduledDate, tagAdditionally, tagExtra, tagState, tagToday, tagLate, tagAssignee, tagAssigned;
    private ImageView imageClearLocation, imageClearDate, ivClearPartner, ivClearCompany, ivReservationState, ivClearCarrier, ivClearDeadLine, ivClearProductFilter;
    private TextView tvPartner, tvPickingCompany, tvPickingProduct, tvReservationState, tvCarrier, tvCarrierTitle;
    /**
     * Hold picked dates that are not yet in the filter. applyFilter resets the filter and then
     * copies these back, so they must be seeded from the stored filter when the dialog opens, or
     * an untouched date would be lost.
     */
    private Date dateFilter, deadLineFilter;
    private UpdateStockPickingListener mListener;
    private DismissDialogListener mDismissListener;
    /**
     * Host activity captured in onCreate. Its fragment manager shows the multi pickers and the
     * date picker, and a null value makes initWarehouseFilter and initOperationFilter do nothing.
     */
    private FragmentActivity stockPickingListActivity;
    /**
     * Mode flags from the arguments. Manufacturing behaviour mostly also needs
     * isOdoo14AndHigher(); with an older server, a manufacturing dialog still takes the
     * manufacturing layout branch but keeps plain save and reset slots.
     */
    private boolean isPutawayMenu, isManufacturing, isPackageMenagement, isCheckingMode;
    private ConstraintLayout scheduledDateLayout;
    /**
     * Owned by the caller and mutated in place, so the caller sees every picker change even before
     * apply. Most init methods dereference it without a null check.
     */
    private StockPickingFilter mStockPickingFilter;
    private Warehouse warehouse;

    /**
     * Manufacturing factory. It passes no picking types, so mPickingTypes and mCurrentPickingType
     * stay null and the per-type settings are never written from this mode.
     */
    public static StockPickingFilterDialogFragment newInstance(boolean isManufacturing) {
        StockPickingFilterDialogFragment dialogFragment = new StockPickingFilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_MANUFACTURING, isManufacturing);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Putaway factory. The warehouse is forwarded later to the source-document picker.
     */
    public static StockPickingFilterDialogFragment newInstance(boolean isPutawayMenu, Warehouse warehouse) {
        StockPickingFilterDialogFragment dialogFragment = new StockPickingFilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_PUTAWAY_MENU, isPutawayMenu);
        bundle.putSerializable(ARG_WAREHOUSE, warehouse);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Plain picking-type factory and the only one that sets ARG_PICKING_TYPE. The list is copied
     * into an ArrayList so it can go into the Bundle as Serializable, and a null list becomes an
     * empty one, so onCreate still takes the picking-types branch.
     */
    public static StockPickingFilterDialogFragment newInstance(StockPickingType stockPickingType,
                                                               List<StockPickingType> pickingTypes) {
        StockPickingFilterDialogFragment dialogFragment = new StockPickingFilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PICKING_TYPE, stockPickingType);
        bundle.putSerializable(ARG_PICKING_TYPES, pickingTypes == null ? new ArrayList<>(0) : new ArrayList<>(pickingTypes));
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Package-management factory. It always stores a non-null list, which initWarehouseFilter and
     * initOperationFilter iterate without a null check.
     */
    public static StockPickingFilterDialogFragment newInstance(boolean isFromPackageMenagement, List<StockPickingType> pickingTypes) {
        StockPickingFilterDialogFragment dialogFragment = new StockPickingFilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_PACKAGE_MANAGEMENT, isFromPackageMenagement);
        bundle.putSerializable(ARG_PICKING_TYPES, pickingTypes == null ? new ArrayList<>(0) : new ArrayList<>(pickingTypes));
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Checking-mode factory, with the same list handling as the package-management factory.
     * initOperationFilter splits this list into manufacturing and other operation types.
     */
    public static StockPickingFilterDialogFragment newInstance(List<StockPickingType> pickingTypes, boolean isCheckingMode) {
        StockPickingFilterDialogFragment dialogFragment = new StockPickingFilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_CHECKING_MODE, isCheckingMode);
        bundle.putSerializable(ARG_PICKING_TYPES, pickingTypes == null ? new ArrayList<>(0) : new ArrayList<>(pickingTypes));
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * The listeners and the filter below are plain fields rather than arguments, so they are not
     * restored if the framework recreates the fragment. They must be set before show.
     */
    public void setUpdateStockPickingListener(UpdateStockPickingListener listener) {
        mListener = listener;
    }

    public void setDismissListener(DismissDialogListener listener) {
        mDismissListener = listener;
    }

    public void setApplyFilterListener(ApplyFilterListener applyFilterListener) {
        this.mApplyFilterListener = applyFilterListener;
    }


    /**
     * Must be called before the view is created. The init methods read this filter, and
     * applyFilter rebuilds it in place.
     */
    public void setStockPickingFilter(StockPickingFilter stockPickingFilter) {
        this.mStockPickingFilter = stockPickingFilter;
    }

    /**
     * Enables the options menu so that menu_filter, which holds the apply item, is inflated, and
     * picks the dark or normal theme from the contrast preference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (ErpPreference.isContrastMode(getContext())) {
            setStyle(STYLE_NORMAL, R.style.BririzoMaterialThemeDark);
        } else {
            setStyle(STYLE_NORMAL, R.style.BririzoMaterialTheme);
        }
        // The current picking type is read only when the list exists. With the other factories it
        // is therefore null even though ARG_PICKING_TYPE is simply absent.
        if (getArguments() != null && getArguments().getSerializable(ARG_PICKING_TYPES) != null) {
            //noinspection unchecked
            mPickingTypes = (List<StockPickingType>) getArguments().getSerializable(ARG_PICKING_TYPES);
            mCurrentPickingType = (StockPickingType) getArguments().getSerializable(ARG_PICKING_TYPE);
        }
        if (getArguments() != null) {
            isPutawayMenu = getArguments().getBoolean(ARG_PUTAWAY_MENU);
            warehouse = (Warehouse) getArguments().getSerializable(ARG_WAREHOUSE);
            isManufacturing = getArguments().getBoolean(ARG_MANUFACTURING);
            isPackageMenagement = getArguments().getBoolean(ARG_PACKAGE_MANAGEMENT);
            isCheckingMode = getArguments().getBoolean(ARG_CHECKING_MODE);
        }

        // Captured here rather than looked up in each picker call. The pickers later use its
        // fragment manager directly.
        stockPickingListActivity = getActivity();
    }

    /**
     * Binds the shared layout, then hides or initialises sections per mode. The putaway branch is
     * tested first, then manufacturing, and anything else is treated as a plain picking list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_picking, container, false);

        initToolbar(view);

        LinearLayout additionLayout;
        LinearLayout extraLayout;
        LinearLayout operationsTypeLayout;
        locationLayout = view.findViewById(R.id.locationLayout);
        RelativeLayout locationContainer = view.findViewById(R.id.locationContainer);
        operationsTypeLayout = view.findViewById(R.id.operationsTypeLayout);
        LinearLayout statusLayout = view.findViewById(R.id.statusLayout);
        scheduledDateLayout = view.findViewById(R.id.scheduledDateLayout);
        warehouseLayout = view.findViewById(R.id.warehouseLayout);
        assigneeLayout = view.findViewById(R.id.assigneeLayout);
        additionLayout = view.findViewById(R.id.additionLayout);
        extraLayout = view.findViewById(R.id.extraLayout);

        tagState = view.findViewById(R.id.tag_state);
        tagOperationsType = view.findViewById(R.id.tag_operations_type);
        tagWarehouse = view.findViewById(R.id.tag_warehouse);
        tagAssignee = view.findViewById(R.id.tag_assignee);
        tagScheduledDate = view.findViewById(R.id.tag_scheduled_date);
        tagAdditionally = view.findViewById(R.id.tag_additionally);
        tagExtra = view.findViewById(R.id.tag_extra);
        tagLate = view.findViewById(R.id.tag_late);
        aSwitch = view.findViewById(R.id.saveFavorite);
        Button btnReset = view.findViewById(R.id.btn_reset);

        // Turning the favourite switch off asks to reset. Choosing No in that confirmation turns
        // the switch back on.
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                resetFilter();
            }
        });
        btnReset.setOnClickListener(v -> resetFilter());

        // The stored favourites are loaded only to decide the initial switch state. The first
        // matching mode among manufacturing, package and checking wins.
        StockPickingFilter favoriteFilterManufacturing = ErpPreference.getFavoriteFilterManufacturing(getActivity());
        StockPickingFilter favoriteFilterPackageManagement = ErpPreference.getFavoriteFilterPackaging(getActivity());
        StockPickingFilter favoriteFilterCheckingMode = ErpPreference.getFavoriteFilterCheckingMode(getActivity());

        if (isOdoo14AndHigher() && favoriteFilterManufacturing != null && isManufacturing) {
            aSwitch.setChecked(true);
        } else if (isPackageMenagement && favoriteFilterPackageManagement != null) {
            aSwitch.setChecked(true);
        } else if (isCheckingMode && favoriteFilterCheckingMode != null) {
            aSwitch.setChecked(true);
        }

        // Modes that have a favourite slot keep the switch and hide the reset button. A plain
        // picking list instead hides the switch and shows the reset button. In that case none of
        // the earlier branches could have checked the switch, so setChecked(false) does not change
        // it and the reset listener does not fire.
        if(isCheckingMode || isPackageMenagement || (isOdoo14AndHigher() && isManufacturing) || isPutawayMenu) {
            btnReset.setVisibility(View.GONE);
        } else {
            aSwitch.setChecked(false);
            aSwitch.setVisibility(View.GONE);
            btnReset.setVisibility(View.VISIBLE);
        }

        // Putaway shows only the source-document filter. The clear icons are hidden too, because
        // their init methods are never called in this branch.
        if (isPutawayMenu) {
            ImageView clearLocation = view.findViewById(R.id.imageClearLocation);
            ImageView clearDate = view.findViewById(R.id.imageClearDate);
            clearLocation.setVisibility(View.GONE);
            clearDate.setVisibility(View.GONE);

            scheduledDateLayout.setVisibility(View.GONE);
            operationsTypeLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            warehouseLayout.setVisibility(View.GONE);
            assigneeLayout.setVisibility(View.GONE);

            tagOperationsType.setVisibility(View.GONE);
            tagWarehouse.setVisibility(View.GONE);
            tagAssignee.setVisibility(View.GONE);
            tagScheduledDate.setVisibility(View.GONE);
            tagAdditionally.setVisibility(View.GONE);
            tagExtra.setVisibility(View.GONE);
            aSwitch.setVisibility(View.GONE);
            additionLayout.setVisibility(View.GONE);
            tagState.setVisibility(View.GONE);

            RelativeLayout relativeLayout = view.findViewById(R.id.rl_partner_layout);
            relativeLayout.setVisibility(View.GONE);

            initSourceDocumentFilter(view);
        } else if (isManufacturing) {
            initDateFilter(view);
            initStateFilter(view);
            initDeadLineFilter(view);
            initProductFilter(view);
            initPartnerFilter(view);
            initReservationState(view);
            initCompanyFilter(view);
            initAssignedToMeFilter(view);
            operationsTypeLayout.setVisibility(View.GONE);
            warehouseLayout.setVisibility(View.GONE);
            assigneeLayout.setVisibility(View.GONE);
            locationContainer.setVisibility(View.GONE);
        } else {

            // Plain picking-list branch, which is also used for package management and checking
            // mode.
            initLocationFilter(view);
            initDateFilter(view);
            // Passing null is allowed because the view is dereferenced only in the version-14
            // manufacturing branch, which this path never reaches.
            initStateFilter(null);
            initPartnerFilter(view);
            initCarrierFilter(view);
            initLateFilter();
            tagLate.setVisibility(View.VISIBLE);
            // The assignee section needs a version-13 or higher server; otherwise its row is
            // hidden.
            if (ErpService.getInstance().isV13AndHigher()) {
                initAssigneeFilter();
            } else {
                assigneeLayout.setVisibility(View.GONE);
            }

            tagScheduledDate.setVisibility(View.VISIBLE);
            initStockPickingScheduledDateFilter();

            // Inside this branch, isPutawayMenu and isManufacturing are both false, so the test
            // reduces to "neither checking nor package mode". In that plain case the warehouse and
            // operation rows stay hidden, and they are built only for checking or package mode.
            if(!isCheckingMode && !isPackageMenagement && !(isOdoo14AndHigher() && isManufacturing) && !isPutawayMenu){
                warehouseLayout.setVisibility(View.GONE);
                operationsTypeLayout.setVisibility(View.GONE);
            } else {
                initWarehouseFilter();
                initOperationFilter(view);
            }
        }

        // Hidden in every mode, yet applyFilter still reads tagAdditionally and tagExtra.
        additionLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);

        return view;
    }


    /**
     * Stores only the display name of the chosen record as a string filter, so it round-trips as
     * text and not as an id.
     */
    private void initSourceDocumentFilter(View view) {
        RelativeLayout sourceDocumentLayout = view.findViewById(R.id.source_document_layout);
        TextView tvSourceDoc = view.findViewById(R.id.tv_source_doc);
        ImageView ivClearSourceDoc = view.findViewById(R.id.iv_clear_source_doc);

        sourceDocumentLayout.setVisibility(View.VISIBLE);

        if (mStockPickingFilter.getSourceDocumentFilter() != null) {
            tvSourceDoc.setText(mStockPickingFilter.getSourceDocumentFilter());
            setTextColor(tvSourceDoc, true);
            ivClearSourceDoc.setVisibility(View.VISIBLE);
        } else {
            tvSourceDoc.setText(R.string.choose_source_document);
            setTextColor(tvSourceDoc, false);
            ivClearSourceDoc.setVisibility(View.GONE);
        }

        // The picker receives the putaway flag and warehouse, and its single-pick result updates
        // both the filter and the label immediately, before apply.
        sourceDocumentLayout.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(isPutawayMenu,warehouse).setSinglePickerListener(erpRecord -> {
            mStockPickingFilter.setSourceDocumentFilter(erpRecord.getDisplayName());
            tvSourceDoc.setText(erpRecord.getDisplayName());
            setTextColor(tvSourceDoc, true);
            ivClearSourceDoc.setVisibility(View.VISIBLE);

        }).show(getParentFragmentManager(), "Dialog"));

        // Clearing sets the filter value back to null, which restores the placeholder branch the
        // next time this method runs.
        ivClearSourceDoc.setOnClickListener(v -> {
            tvSourceDoc.setText("");
            tvSourceDoc.setText(R.string.choose_source_document);
            mStockPickingFilter.setSourceDocumentFilter(null);
            ivClearSourceDoc.setVisibility(View.GONE);
            setTextColor(tvSourceDoc, false);
        });
    }

    /**
     * Builds a company_id domain for the location picker from the companies of the checked
     * warehouse tags. For example, with WH1 in company 1 and WH2 in company 2 both checked, the
     * result is company_id in [1, 2, false]. The false entry is always appended so records without
     * a company also match. If either input is null, an empty array is returned.
     */
    public Object[] getDomainForLocation() {
        List<Object> domains = new ArrayList<>();
        if (tagWarehouse.getTags() != null && mPickingTypes != null) {
            List<Object> companyIds = new ArrayList<>();
            // An empty tag list (for example when fewer than two warehouses hid the section) falls
            // back to the session company. Tags that exist but are all unchecked leave only false.
            if (tagWarehouse.getTags().size() > 0) {
                for (FilterItem filterItem : tagWarehouse.getTags()) {
                    if (filterItem.isChecked()) {
                        for (StockPickingType type: mPickingTypes) {
                            // Only the first picking type whose warehouse equals the tag
                            // contributes its company, and a company already in the list is not
                            // added twice.
                            if (ValueHelper.notNull(type.getWarehouse(), filterItem.getErpIdPair(), type.getCompanyId())) {
                                if (ValueHelper.eq(type.getWarehouse(), filterItem.getErpIdPair()) && !companyIds.contains(type.getCompanyId().getKey())) {
                                    companyIds.add(type.getCompanyId().getKey());
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                companyIds.add(Long.valueOf(ErpService.getInstance().getSession().getCompanyId()));
            }
            companyIds.add(false);
            domains.add(OEDomain.in("company_id", companyIds));
        }
        return domains.toArray();
    }

    /**
     * Shares one row between two filters. Manufacturing on version 14 or higher picks a
     * responsible user from res.users, and every other case picks a contact from res.partner. The
     * two values live in separate fields of the filter, so switching mode does not mix them.
     */
    private void initPartnerFilter(View view) {
        LinearLayout partnerLayout = view.findViewById(R.id.partner_layout);
        TextView partnerTitle = view.findViewById(R.id.tv_partner_title);
        tvPartner = view.findViewById(R.id.tv_partner);
        ivClearPartner = view.findViewById(R.id.iv_clear_partner);

        if (isOdoo14AndHigher() && isManufacturing) {
            partnerTitle.setText(R.string.title_responsible);
        }

        // Operator precedence groups this as (isOdoo14AndHigher() && isManufacturing) ?
        // responsible : partner. The same grouping applies to the label and model choices below.
        if (isOdoo14AndHigher() && isManufacturing ? mStockPickingFilter.getResponsibleFilter() != null : mStockPickingFilter.getPartnerFilter() != null) {
            tvPartner.setText(isOdoo14AndHigher() && isManufacturing ? mStockPickingFilter.getResponsibleFilter().getDisplayName() : mStockPickingFilter.getPartnerFilter().getDisplayName());
            setTextColor(tvPartner, true);
            ivClearPartner.setVisibility(View.VISIBLE);
        } else {
            tvPartner.setText(isOdoo14AndHigher() && isManufacturing ? R.string.choose_responsible : R.string.choose_contact);
            setTextColor(tvPartner, false);
            ivClearPartner.setVisibility(View.GONE);
        }

        partnerLayout.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(isOdoo14AndHigher() && isManufacturing ? "res.users" : "res.partner").setSinglePickerListener(erpRecord -> {
            if (isOdoo14AndHigher() && isManufacturing) {
                mStockPickingFilter.setResponsibleFilter(erpRecord);
            } else {
                mStockPickingFilter.setPartnerFilter(erpRecord);
            }
            tvPartner.setText(erpRecord.getDisplayName());
            setTextColor(tvPartner, true);
            ivClearPartner.setVisibility(View.VISIBLE);
        }).show(getParentFragmentManager(), "Dialog"));

        ivClearPartner.setOnClickListener(v -> {
            if (isOdoo14AndHigher() && isManufacturing) {
                tvPartner.setText(R.string.choose_responsible);
                mStockPickingFilter.setResponsibleFilter(null);
            } else {
                tvPartner.setText(R.string.choose_contact);
                mStockPickingFilter.setPartnerFilter(null);
            }
            ivClearPartner.setVisibility(View.GONE);
            setTextColor(tvPartner, false);
        });
    }

    /**
     * Asks ErpService on every call instead of caching, so each check reflects the server version
     * the session currently reports.
     */
    private boolean isOdoo14AndHigher() {
        return ErpService.getInstance().isV14AndHigher();
    }

    /**
     * Visible only on version 14 or higher. The chosen record is wrapped in MrpProducation, and
     * its material-availability value supplies the translated label, both for a stored filter and
     * for a fresh pick.
     */
    private void initReservationState(View view) {
        if (isOdoo14AndHigher()) {
            RelativeLayout reservationState = view.findViewById(R.id.rl_reservation_state);
            reservationState.setVisibility(View.VISIBLE);
            tvReservationState = view.findViewById(R.id.tv_reservation_state);
            ivReservationState = view.findViewById(R.id.iv_clear_reservation_state);

            // The null check on the filter only guards the label here. The click handlers below
            // still write to mStockPickingFilter directly.
            if (mStockPickingFilter == null || mStockPickingFilter.getReservationState() == null) {
                tvReservationState.setText(R.string.choose_reservation_state);
                setTextColor(tvReservationState, false);
                ivReservationState.setVisibility(View.GONE);
            } else {
                tvReservationState.setText(getString(mStockPickingFilter.getReservationState().getMaterialAvailabity().getResource()));
                setTextColor(tvReservationState, true);
                ivReservationState.setVisibility(View.VISIBLE);
            }

            reservationState.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(true, "mrp.production", getString(R.string.titlle_reservation_state)).setSinglePickerListener(erpRecord -> {
                MrpProducation mrpProducation = new MrpProducation(erpRecord);
                mStockPickingFilter.setReservationState(mrpProducation);
                tvReservationState.setText(getString(mrpProducation.getMaterialAvailabity().getResource()));
                setTextColor(tvReservationState, true);
                ivReservationState.setVisibility(View.VISIBLE);
            }).show(getParentFragmentManager(), "Dialog"));

            ivReservationState.setOnClickListener(v -> {
                tvReservationState.setText(R.string.choose_reservation_state);
                mStockPickingFilter.setReservationState(null);
                ivReservationState.setVisibility(View.GONE);
                setTextColor(tvReservationState, false);
            });
        }
    }

    /**
     * Company filter for version 14 or higher, picked through the same mrp.production picker as
     * the other manufacturing rows.
     */
    private void initCompanyFilter(View view) {
        if (isOdoo14AndHigher()) {
            RelativeLayout companyLayout = view.findViewById(R.id.rl_company_container);
            companyLayout.setVisibility(View.VISIBLE);
            tvPickingCompany = view.findViewById(R.id.tv_company_text);
            ivClearCompany = view.findViewById(R.id.iv_clear_company);
            if (mStockPickingFilter == null || mStockPickingFilter.getCompanyFilter() == null) {
                tvPickingCompany.setText(R.string.choose_company);
                setTextColor(tvPickingCompany, false);
                ivClearCompany.setVisibility(View.GONE);
            } else {
                // A stored filter without a company falls back to its display name, whereas a
                // fresh pick always reads getCompany().getValue().
                tvPickingCompany.setText(mStockPickingFilter.getCompanyFilter().getCompany() != null ? mStockPickingFilter.getCompanyFilter().getCompany().getValue() : mStockPickingFilter.getCompanyFilter().getDisplayName());
                setTextColor(tvPickingCompany, true);
                ivClearCompany.setVisibility(View.VISIBLE);
            }
            companyLayout.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(true, "mrp.production", getString(R.string.company)).setSinglePickerListener(erpRecord -> {
                MrpProducation mrpProducation = new MrpProducation(erpRecord);
                mStockPickingFilter.setCompanyFilter(mrpProducation);
                tvPickingCompany.setText(mrpProducation.getCompany().getValue());
                setTextColor(tvPickingCompany, true);
                ivClearCompany.setVisibility(View.VISIBLE);
            }).show(getParentFragmentManager(), "Dialog"));
            ivClearCompany.setOnClickListener(v -> {
                tvPickingCompany.setText(R.string.choose_company);
                mStockPickingFilter.setCompanyFilter(null);
                setTextColor(tvPickingCompany, false);
                ivClearCompany.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Adds a single "Assigned to me" tag. getAssignedToMeFilter later reads it as item 0 of
     * tagAssigned, so it must be the only tag there, and it exists only on version 14 or higher.
     */
    private void initAssignedToMeFilter(View view) {
        if (ErpService.getInstance().isV14AndHigher()) {
            FilterItem filterItem = new FilterItem("Assigned to me");
            tagAssigned = view.findViewById(R.id.tag_assigned);
            tagAssigned.setVisibility(View.VISIBLE);
            tagAssigned.addTag(filterItem);
            // Checked when the stored filter already has an assigned-to-me value, so reopening the
            // dialog shows the previous choice.
            filterItem.setChecked(mStockPickingFilter.getAssignedToMeFilter() != null);
        }
    }

    /**
     * Carrier filtering is offered only when FieldsProvider reports fields for delivery.carrier;
     * otherwise the row is hidden and no listeners are attached.
     */
    private void initCarrierFilter(View view) {
        View layout = view.findViewById(R.id.carrier_layout);
        tvCarrier = view.findViewById(R.id.tv_carrier);
        tvCarrierTitle = view.findViewById(R.id.tv_carrier_title);
        ivClearCarrier = view.findViewById(R.id.iv_clear_carrier);

        if (ValueHelper.isEmpty(FieldsProvider.getInstance().getFields("delivery.carrier"))) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            ivClearCarrier.setOnClickListener(v -> clearCarrier());
            layout.setOnClickListener(v -> callChoiseCurrierTag());
            if (mStockPickingFilter != null) {
                setCarrierText(mStockPickingFilter.getCarrierFilter());
            }
        }
    }

    /**
     * Clicking opens the multi-location picker, and the clear icon empties the selection. The
     * label reflects any list already stored in the filter.
     */
    private void initLocationFilter(View view) {
        textViewSourceLocation = view.findViewById(R.id.textViewSourceLocation);
        textViewSourceLocationLabel = view.findViewById(R.id.sourceLocationLabel);
        imageClearLocation = view.findViewById(R.id.imageClearLocation);
        imageClearLocation.setOnClickListener(v -> clearLocationSet());

        locationLayout.setOnClickListener(v -> callChoiseLocation());

        if (mStockPickingFilter != null) {
            setLocationText(mStockPickingFilter.getLocationFilterList());
        }
    }

    /**
     * Scheduled-date row. For manufacturing on version 14 or higher it also adds an "Up to today"
     * tag, which getUpToTodayTagFilter later reads as item 0 of tagToday.
     */
    private void initDateFilter(View view) {
        imageClearDate = view.findViewById(R.id.imageClearDate);
        textViewPickingDate = view.findViewById(R.id.textViewPickingDate);
        tagToday = view.findViewById(R.id.tag_today_date);
        if (isOdoo14AndHigher()  && isManufacturing){
            FilterItem filterItem = new FilterItem("Up to today");
            tagToday.setVisibility(View.VISIBLE);
            tagToday.addTag(filterItem);
            filterItem.setChecked(mStockPickingFilter.getTodayTagFilter() != null);
        }
        scheduledDateLayout.setOnClickListener(v -> showDatePickerDialog(textViewPickingDate, true, imageClearDate));
        // Seeds dateFilter from the stored filter because applyFilter resets the filter and
        // restores the date only from this field.
        if (mStockPickingFilter != null && mStockPickingFilter.getDateFilter() != null) {
            applyTranslatedDate(textViewPickingDate, mStockPickingFilter.getDateFilter());
            setTextColor(textViewPickingDate, true);
            imageClearDate.setVisibility(View.VISIBLE);
            dateFilter = mStockPickingFilter.getDateFilter();
        } else {
            textViewPickingDate.setText(R.string.calendar_set_date);
            setTextColor(textViewPickingDate, false);
            imageClearDate.setVisibility(View.GONE);
        }
        // Clearing only nulls the field. The filter keeps its old date until applyFilter copies
        // the null over.
        imageClearDate.setOnClickListener(v -> {
            dateFilter = null;
            textViewPickingDate.setText(R.string.calendar_set_date);
            setTextColor(textViewPickingDate, false);
            imageClearDate.setVisibility(View.GONE);
        });
    }

    /**
     * Deadline row, shown only on version 14 or higher. It follows the same seeding rule as the
     * date row, with deadLineFilter as the holding field.
     */
    private void initDeadLineFilter(View view) {
        if (isOdoo14AndHigher()) {
            RelativeLayout deadLineRl = view.findViewById(R.id.deadline_container);
            ivClearDeadLine = view.findViewById(R.id.image_clear_deadline);
            textViewPickingDeadline = view.findViewById(R.id.textViewPickingDeadline);
            deadLineRl.setVisibility(View.VISIBLE);
            deadLineRl.setOnClickListener(v -> showDatePickerDialog(textViewPickingDeadline, false, ivClearDeadLine));
            if (mStockPickingFilter != null && mStockPickingFilter.getDeadLineFilter() != null) {
                applyTranslatedDate(textViewPickingDeadline, mStockPickingFilter.getDeadLineFilter());
                setTextColor(textViewPickingDeadline, true);
                ivClearDeadLine.setVisibility(View.VISIBLE);
                deadLineFilter = mStockPickingFilter.getDeadLineFilter();
            } else {
                textViewPickingDeadline.setText(R.string.calendar_set_date);
                setTextColor(textViewPickingDeadline, false);
                ivClearDeadLine.setVisibility(View.GONE);
            }
            // Like the date clear, this updates only the field and the label; the filter itself
            // changes on apply.
            ivClearDeadLine.setOnClickListener(v -> {
                deadLineFilter = null;
                textViewPickingDeadline.setText(R.string.calendar_set_date);
                setTextColor(textViewPickingDeadline, false);
                ivClearDeadLine.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Product row for version 14 or higher. The picked mrp.production record is wrapped and stored
     * at once, and its product id value is shown as the label.
     */
    private void initProductFilter(View view) {
        if (isOdoo14AndHigher()) {
            tvPickingProduct = view.findViewById(R.id.text_view_picking_product);
            ivClearProductFilter = view.findViewById(R.id.image_clear_product_filter);
            RelativeLayout relativeLayout = view.findViewById(R.id.product_container);
            relativeLayout.setVisibility(View.VISIBLE);
            if (mStockPickingFilter != null && mStockPickingFilter.getProductFilter() != null) {
                tvPickingProduct.setText(mStockPickingFilter.getProductFilter().getProductId().getValue());
                setTextColor(tvPickingProduct, true);
                ivClearProductFilter.setVisibility(View.VISIBLE);
            } else {
                tvPickingProduct.setText(R.string.choose_product);
                setTextColor(tvPickingProduct, false);
                ivClearProductFilter.setVisibility(View.GONE);
            }
            relativeLayout.setOnClickListener(v -> ModelPickerDialogFragment.newInstance(true, "mrp.production", getString(R.string.label_product)).setSinglePickerListener(erpRecord -> {
                MrpProducation mrpProducation = new MrpProducation(erpRecord);
                mStockPickingFilter.setProductFilter(mrpProducation);
                tvPickingProduct.setText(mrpProducation.getProductId().getValue());
                setTextColor(tvPickingProduct, true);
                ivClearProductFilter.setVisibility(View.VISIBLE);
            }).show(getParentFragmentManager(), "Dialog"));
            ivClearProductFilter.setOnClickListener(v -> {
                tvPickingProduct.setText(R.string.choose_product);
                mStockPickingFilter.setProductFilter(null);
                setTextColor(tvPickingProduct, false);
                ivClearProductFilter.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Opens the multi-select location picker on the host activity, preselected with the stored
     * list.
     */
    private void callChoiseLocation() {
        final ModelMultiDialogFragment dialogFragment = ModelMultiDialogFragment.newInstance("stock.location", getString(R.string.source_location));
        dialogFragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> selected) {
                // The picked list is stored even when empty. The label then falls back to the
                // placeholder texts instead of a count.
                mStockPickingFilter.setLocationFilterList(selected);
                textViewSourceLocationLabel.setText(getString(R.string.source_location));
                if (mStockPickingFilter.getLocationFilterList() != null && mStockPickingFilter.getLocationFilterList().size() > 0) {
                    setLocationText(mStockPickingFilter.getLocationFilterList());
                } else {
                    textViewSourceLocationLabel.setText(getString(R.string.source_location));
                    textViewSourceLocation.setText(getString(R.string.choose_location));
                }
            }
        });
        // The domain is computed at open time, so it follows the warehouse tags checked at that
        // moment and not the last applied filter.
        dialogFragment.setDomain(getDomainForLocation());
        dialogFragment.setSelectedData(mStockPickingFilter.getLocationFilterList());
        dialogFragment.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Carrier picker. The picked list replaces the stored one in full and the label is refreshed
     * from the filter.
     */
    private void callChoiseCurrierTag() {
        final ModelMultiDialogFragment dialogFragment = ModelMultiDialogFragment.newInstance("delivery.carrier", getString(R.string.carrier_tags));
        dialogFragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> selected) {
                mStockPickingFilter.setCarrierFilter(selected);
                setCarrierText(mStockPickingFilter.getCarrierFilter());
            }
        });
        dialogFragment.setSelectedData(mStockPickingFilter.getCarrierFilter());
        dialogFragment.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Clearing stores an empty list rather than null, then shows the placeholder. setTagsText
     * treats an empty list and null the same.
     */
    private void clearLocationSet() {
        mStockPickingFilter.setLocationFilterList(new ArrayList<>());
        setLocationText(null);
    }

    private void clearCarrier() {
        mStockPickingFilter.setCarrierFilter(new ArrayList<>());
        setCarrierText(null);
    }

    /**
     * Passes location-specific title, placeholder and count-format strings to setTagsText.
     */
    private void setLocationText(List<ErpIdPair> list) {
        setTagsText(textViewSourceLocationLabel, textViewSourceLocation, imageClearLocation, getString(R.string.source_location), getString(R.string.choose_location), R.string.source_location_with, list);
    }

    private void setCarrierText(List<ErpIdPair> list) {
        setTagsText(tvCarrierTitle, tvCarrier, ivClearCarrier, getString(R.string.carrier), getString(R.string.choose_carrier), R.string.carrier_with, list);
    }

    /**
     * Shows either the placeholders or a count title plus at most four names. For six names, the
     * counter reaches 4 after "A,  B,  C,  D,  ", then "..." is appended and the loop stops. For
     * exactly four names the text is "A,  B,  C,  D", with neither a trailing separator nor an
     * ellipsis.
     */
    private void setTagsText(TextView tagsTitle, TextView tags, ImageView clearButton, String titleDefaultValue, String defaultValue, int secondDefaultValue, List<ErpIdPair> list){
        if (list == null || list.size() == 0) {
            clearButton.setVisibility(View.GONE);
            tagsTitle.setText(titleDefaultValue);
            tags.setText(defaultValue);
            setTextColor(tags, false);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            setTextColor(tags, true);
            // secondDefaultValue is a format string resource that receives the list size as text,
            // for example "3".
            tagsTitle.setText(getString(secondDefaultValue, String.valueOf(list.size())));
            int counter = 0;
            int size = list.size();
            tags.setText("");
            for (ErpIdPair pair : list) {
                tags.append(pair.getValue());
                counter++;
                if (counter < size) {
                    tags.append(",  ");
                }
                // Stops after the fourth name and appends "..." only when more names remain.
                if (counter > 3) {
                    if(counter < size) {
                        tags.append("...");
                    }
                    break;
                }
            }
        }
    }

    /**
     * The clear flag selects the colour for a chosen value (true) versus a placeholder (false).
     * Each pair depends on the contrast preference, with grays in contrast mode and dark blues
     * otherwise.
     */
    @SuppressLint("ResourceAsColor")
    private void setTextColor(TextView textView, boolean clear) {
        int color;
        if (ErpPreference.isContrastMode(getActivity())) {
            if (clear) {
                color = R.color.gray_10;
            } else {
                color = R.color.gray_50;
            }
        } else {
            if (clear) {
                color = R.color.dark_blue_90;
            } else {
                color = R.color.dark_blue_50;
            }
        }
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * The helper may return either a String or a Date. A Date is formatted in the session time
     * zone, and any other result leaves the text unchanged.
     */
    private void applyTranslatedDate(TextView textView, Date date) {
        Object dateData = ValueHelper.applyDateTimeTranslation(requireContext(), date,
                ErpFieldType.DATE, ErpService.getInstance().getSession().getTimeZone());
        if (dateData instanceof String) {
            textView.setText((String) dateData);
        } else if (dateData instanceof Date) {
            textView.setText(ValueHelper.formatDate((Date) dateData, ErpService.getInstance().getSession().getTimeZone()));
        }
    }

    /**
     * Shared by the date and deadline rows. isDateFilter selects which field receives the pick,
     * and a deadline is kept only in version-14 manufacturing mode.
     */
    public void showDatePickerDialog(TextView textView, boolean isDateFilter, ImageView imageClearDate) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener((year, monthOfYear, dayOfMonth) -> {
            // Calendar.getInstance() keeps the current time of day, and set() replaces only the
            // date. The month arrives zero-based from DatePickerDialog, which matches Calendar's
            // own month numbering.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            applyTranslatedDate(textView, calendar.getTime());
            setTextColor(textView, true);
            if (isDateFilter) {
                dateFilter = calendar.getTime();
            } else {
                if (isOdoo14AndHigher() && isManufacturing) {
                    deadLineFilter = calendar.getTime();
                }
            }
            imageClearDate.setVisibility(View.VISIBLE);
            // Picking a date clears any scheduled-range preset and rebuilds its tags, so an
            // explicit date and a range preset never stay selected together. The reverse direction
            // is handled by clearDateFilter.
            if (mStockPickingFilter != null && mStockPickingFilter.getStockPickingScheduledDate() != null) {
                mStockPickingFilter.setStockPickingScheduledDate(null);
                initStockPickingScheduledDateFilter();
            }
        });
        datePickerFragment.show(stockPickingListActivity.getSupportFragmentManager(), "datePicker");
    }

    /**
     * Builds the state tags in a fixed order from StockPickingState values, checked according to
     * the stored filter.
     */
    private void initStateFilter(View view) {
        List<FilterItem> list = new ArrayList<>();
        list.add(getFilterStateItem(StockPickingState.DONE));
        list.add(getFilterStateItem(StockPickingState.DRAFT));
        // Assigned and confirmed are offered everywhere except manufacturing on version 14 or
        // higher, which instead gets to-close, in-progress and its own confirmed value and renames
        // the row title.
        if(!isOdoo14AndHigher() || !isManufacturing) {
            list.add(getFilterStateItem(StockPickingState.ASSIGNED));
            list.add(getFilterStateItem(StockPickingState.CONFIRMED));
        }
        list.add(getFilterStateItem(StockPickingState.CANCELLED));
        if(isOdoo14AndHigher() && isManufacturing) {
            list.add(getFilterStateItem(StockPickingState.TO_CLOSE));
            list.add(getFilterStateItem(StockPickingState.IN_PROGRESS));
            list.add(getFilterStateItem(StockPickingState.CONFIRMED_10));
            TextView stateTitle = view.findViewById(R.id.tv_status);
            stateTitle.setText(R.string.state_2);
        }
        // Checking mode discards everything built above and offers only DONE and ASSIGNED.
        if (isCheckingMode) {
            list.clear();
            list.add(getFilterStateItem(StockPickingState.DONE));
            list.add(getFilterStateItem(StockPickingState.ASSIGNED));
        }
        tagState.addTags(list);
    }

    /**
     * Builds the assignee tags from the assignee-state entries, then a plus item, then one
     * removable item per stored assignee. Adding or removing an assignee changes the filter
     * immediately and rebuilds this method's tags.
     */
    private void initAssigneeFilter() {
        Set<StockPickingAssigneeState> states = mStockPickingFilter.getStockPickingAssigneeStates();
        List<FilterItem> filterItems = new ArrayList<>();
        for (StockPickingAssigneeState state : StockPickingAssigneeState.getEntries()) {
            FilterItem filterItem = new FilterItem(state, getString(state.getLabelRes()), states != null && states.contains(state));
            filterItems.add(filterItem);
        }

        // The plus item opens a res.users picker. Share users are excluded when that field exists,
        // and the current session user is always excluded.
        filterItems.add(new IconFilterItem(R.drawable.ic_add_white_24dp, () -> {
            List<Object> res = new ArrayList<>();
            final Set<String> fields = FieldsProvider.getInstance().getFieldsSet("res.users");
            if(!ValueHelper.isEmpty(fields) && fields.contains("share")){
                res.add(OEDomain.eq("share", false));
            }
            Integer userId = ErpService.getInstance().getSession().getUserId();
            if(userId != null){
                res.add(OEDomain.neq("id", userId));
            }
            ModelPickerDialogFragment fragment = ModelPickerDialogFragment.newInstance("res.users", res.toArray());
            fragment.setModelPickerListener(new ModelPickerDialogFragment.ModelPickerListener() {
                @Override
                public void pickedSingleModel(ErpIdPair user) {
                    mStockPickingFilter.addStockPickingAssignee(user);
                    initAssigneeFilter();
                }
            });
            fragment.show(getParentFragmentManager(), "dialog");
        }));
        List<ErpIdPair> assignees = mStockPickingFilter.getStockPickingAssignees();
        if (!ValueHelper.isEmpty(assignees)) {
            for (ErpIdPair assignee : assignees) {
                // The body click of an assignee item does nothing, and only its close icon acts,
                // removing that user by id.
                filterItems.add(new ImageButtonFilterItem(assignee, () -> {

                }, R.drawable.ic_close_white, () -> {
                    mStockPickingFilter.removeStockPickingAssignee(assignee.getKey());
                    initAssigneeFilter();
                }));
            }
        }
        tagAssignee.addTags(filterItems);
        // State items update the filter immediately: a checked item's state is removed and an
        // unchecked item's state is added. Items without an assignee state, such as the plus and
        // user items, are ignored.
        tagAssignee.setOnTagClickListener(filterItem -> {
            StockPickingAssigneeState assigneeState = filterItem.getStockPickingAssigneeState();
            if (assigneeState != null) {
                if (filterItem.isChecked()) {
                    mStockPickingFilter.removeStockPickingAssigneeState(assigneeState);
                } else {
                    mStockPickingFilter.addStockPickingAssigneeState(assigneeState);
                }
            }
        });
    }

    /**
     * Rebuilds the scheduled-range tags from the stored preset after every click, so the shown
     * checks always follow the filter and not the click itself.
     */
    private void initStockPickingScheduledDateFilter() {
        List<FilterItem> filterItems = getFilterItemsForStockPickingScheduledDate(mStockPickingFilter.getStockPickingScheduledDate());
        tagScheduledDate.addTags(filterItems);
        tagScheduledDate.setOnTagClickListener(filterItem -> {
            StockPickingScheduledDate scheduledDate = filterItem.getStockPickingScheduledDate();
            // An unchecked item becomes the new preset and clears any explicit date. Clicking the
            // highest checked item clears the preset, and clicking a lower checked item shrinks
            // the preset to that item.
            if (!filterItem.isChecked()) {
                mStockPickingFilter.setStockPickingScheduledDate(scheduledDate);
                clearDateFilter();
            } else {
                StockPickingScheduledDate currentScheduledDate = getCurrentStockPickingScheduledDate();
                if (currentScheduledDate == scheduledDate) {
                    mStockPickingFilter.setStockPickingScheduledDate(null);
                } else {
                    mStockPickingFilter.setStockPickingScheduledDate(scheduledDate);
                    clearDateFilter();
                }
            }
            initStockPickingScheduledDateFilter();
        });
    }

    /**
     * Acts only when a date is set. It nulls both the field and the stored date, then rebuilds the
     * date row so the label returns to its placeholder.
     */
    private void clearDateFilter() {
        if (dateFilter != null) {
            dateFilter = null;
            mStockPickingFilter.setDateFilter(null);
            if (getView() != null) {
                initDateFilter(getView());
            }
        }
    }

    /**
     * Returns the checked preset with the highest ordinal. Because presets are cumulative, that is
     * the one the user chose; null means no tags or nothing checked.
     */
    private StockPickingScheduledDate getCurrentStockPickingScheduledDate() {
        if (tagScheduledDate == null) {
            return null;
        }
        List<FilterItem> filterItems = tagScheduledDate.getTags();
        if (ValueHelper.isEmpty(filterItems)) {
            return null;
        }
        StockPickingScheduledDate maxScheduledDate = null;
        for (FilterItem filterItem : filterItems) {
            StockPickingScheduledDate scheduledDate = filterItem.getStockPickingScheduledDate();
            if (scheduledDate != null && filterItem.isChecked()) {
                if (maxScheduledDate == null || scheduledDate.ordinal() > maxScheduledDate.ordinal()) {
                    maxScheduledDate = scheduledDate;
                }
            }
        }
        return maxScheduledDate;
    }

    /**
     * Checks every entry up to and including the selected ordinal. With a selected index of 1,
     * entries 0 and 1 are checked; null gives -1, so none are checked.
     */
    private List<FilterItem> getFilterItemsForStockPickingScheduledDate(StockPickingScheduledDate selectedDate) {
        List<FilterItem> filterItems = new ArrayList<>();
        int selectedIndex = selectedDate != null ? selectedDate.ordinal() : -1;
        for (StockPickingScheduledDate date : StockPickingScheduledDate.getEntries()) {
            FilterItem filterItem = new FilterItem(date, getString(date.getLabelRes()), date.ordinal() <= selectedIndex);
            filterItems.add(filterItem);
        }
        return filterItems;
    }

    /**
     * Check state comes from the stored filter, so reopened dialogs show the previous state
     * choices.
     */
    @NonNull
    private FilterItem getFilterStateItem(StockPickingState state) {
        return new FilterItem(state, getString(state.getResource()), mStockPickingFilter.isCheckedState(state));
    }

    /**
     * Collects distinct warehouses from the picking types in list order, skipping types without
     * one. mPickingTypes is not null-checked here; the checking and package factories always
     * supply a list, and the plain factory also supplies one for the reset path.
     */
    private void initWarehouseFilter() {
        if (stockPickingListActivity != null) {
            List<FilterItem> items = new ArrayList<>();
            List<ErpIdPair> warehouses = new ArrayList<>();
            for (StockPickingType type : mPickingTypes) {
                if (type.getWarehouse() == null) {
                    continue;
                }
                // Distinctness uses List.contains, that is equals on ErpIdPair. Restoring the
                // check state instead compares warehouse names against the stored warehouses.
                if (!warehouses.contains(type.getWarehouse())) {
                    warehouses.add(type.getWarehouse());
                    FilterItem filterItem = new FilterItem(type.getWarehouse().getValue(), type.getWarehouse());
                    if (mStockPickingFilter.getWarehouses() != null) {
                        for (ErpIdPair warehouse : mStockPickingFilter.getWarehouses()) {
                            if (ValueHelper.eq(filterItem.getErpIdPair().getValue(), warehouse.getValue())) {
                                filterItem.setChecked(true);
                            }
                        }
                    }
                    items.add(filterItem);
                }
            }
            // if only one warehouse - do not show warehouses list
            if (warehouses.size() < 2) {
                // When this returns early, no warehouse tags are added. getDomainForLocation then
                // falls back to the session company, and applyFilter reads an empty warehouse
                // list.
                warehouseLayout.setVisibility(View.GONE);
                return;
            }
            tagWarehouse.addTags(items);
        }
    }

    // names of the picking types that are manufacturing operations
    private Set<String> findManufactured() {
        Set<String> names = new HashSet<>();
        for (StockPickingType type : mPickingTypes) {
            if (type.isManufacture()) {
                names.add(type.getName());
            }
        }
        return names;
    }

    /**
     * Builds one tag per distinct operation-type name, checked from the saved names. In checking
     * mode, types are split into manufacturing and other groups, and only one group may be checked
     * at a time.
     */
    private void initOperationFilter(@NonNull View view) {
        if (stockPickingListActivity != null) {
            final List<FilterItem> list = new ArrayList<>();
            final Set<String> manufactureTypes = isCheckingMode ? findManufactured() : Collections.emptySet();
            Set<String> savedStockPicking = null;
            // A HashSet copy gives fast membership tests for the names saved in the filter.
            if (mStockPickingFilter.getStockPickingTypes() != null) {
                savedStockPicking = new HashSet<>(mStockPickingFilter.getStockPickingTypes());
            }
            boolean isAllManufactured = false;
            // Guarded because allMatch on an empty stream returns true, which would wrongly treat
            // an empty selection as all-manufacturing.
            if(!ValueHelper.isEmpty(savedStockPicking)){
                //noinspection ConstantConditions
                isAllManufactured = savedStockPicking.stream().allMatch(manufactureTypes::contains);
            }
            for (StockPickingType stockPickingType : mPickingTypes) {
                String deliveryType = stockPickingType.getName();
                final FilterItem item = new FilterItem(deliveryType);
                // Picking types that share a name produce only one tag.
                if (!item.isDublicate(list)) {
                    if(savedStockPicking != null && savedStockPicking.contains(item.getText())){
                        if(isCheckingMode) {
                            boolean isManufacture = manufactureTypes.contains(item.getText());
                            // Checking mode restores only the group that owns the whole saved set.
                            // For saved names {A (manufacturing), B (other)}, isAllManufactured is
                            // false, so only B is checked.
                            if ((isAllManufactured && isManufacture) || (!isAllManufactured && !isManufacture)) {
                                item.setChecked(true);
                            }
                        } else {
                            item.setChecked(true);
                        }
                    }
                    list.add(item);
                    if(isCheckingMode){
                        // Each change rewrites the filter's type list and rebuilds the tags.
                        // Checking an item keeps only the checked items of that item's group, and
                        // unchecking keeps every checked item.
                        item.setOnCheckChangeListener(isChecked -> {
                            List<String> tagFilter  = new ArrayList<>();
                            if (isChecked) {
                                boolean isManufacture = manufactureTypes.contains(item.getText());
                                if (isManufacture) {
                                    for (FilterItem filterItem : tagOperationsType.getTags()) {
                                        if (filterItem.isChecked() && manufactureTypes.contains(filterItem.getText())) {
                                            tagFilter.add(filterItem.getText());
                                        }
                                    }
                                } else {
                                    for (FilterItem filterItem : tagOperationsType.getTags()) {
                                        if (filterItem.isChecked() && !manufactureTypes.contains(filterItem.getText())) {
                                            tagFilter.add(filterItem.getText());
                                        }
                                    }
                                }
                            } else {
                                for (FilterItem filter : tagOperationsType.getTags()) {
                                    if (filter.isChecked()) {
                                        tagFilter.add(filter.getText());
                                    }
                                }
                            }
                            mStockPickingFilter.setStockTypes(tagFilter);
                            initOperationFilter(view);
                        });
                    }
                }
            }
            tagOperationsType.addTags(list);
            if(isCheckingMode){
                boolean isAllManufacturedFinal = isAllManufactured;
                // Posted to run after the current UI work. When the saved selection is all
                // manufacturing types, most other sections are dimmed and disabled, and a later
                // rebuild with other types re-enables them.
                view.post(() -> {
                    setViewEnabled(view.findViewById(R.id.statusLayout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.scheduledDateLayout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.deadline_container), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.product_container), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.locationContainer), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.rl_partner_layout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.rl_reservation_state), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.rl_company_container), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.source_document_layout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.carrier_layout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.warehouseLayout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.assigneeLayout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.extraLayout), !isAllManufacturedFinal);
                    setViewEnabled(view.findViewById(R.id.additionLayout), !isAllManufacturedFinal);
                });
            }
        }
    }

    /**
     * Disables the view and, recursively, every descendant. Only leaf views get the alpha, 0.5
     * when disabled and 1 when enabled, so groups themselves keep full opacity.
     */
    private void setViewEnabled(View view, boolean isEnable) {
        view.setEnabled(isEnable);
        if(view instanceof ViewGroup){
            ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++){
                setViewEnabled(group.getChildAt(i), isEnable);
            }
        } else {
            view.setAlpha(isEnable ? 1f : 0.5f);
        }
    }

    /**
     * A single "late" tag, checked from the stored flag. getLateFiltered reads only the first tag.
     */
    private void initLateFilter() {
        FilterItem filterItem = new FilterItem(getString(R.string.label_late));
        if(mStockPickingFilter != null){
            filterItem.setChecked(mStockPickingFilter.getIsLate());
        }
        tagLate.addTags(Collections.singletonList(filterItem));
    }

    /**
     * Asks for confirmation, and No turns the favourite switch back on. In package, checking and
     * version-14 manufacturing modes, Yes only clears that mode's stored favourite and returns,
     * leaving the current filter and widgets unchanged.
     */
    private void resetFilter() {
        DialogUtil.confirmDialog(getActivity())
                .setTitle(R.string.title_reset_filter)
                .setMessage(R.string.reset_filter)
                .setOkAction(R.string.toggle_yes, () -> {
                    Events.eventStockPickingFilter("reset_filters_to_default");
                    if(isPackageMenagement) {
                        ErpPreference.resetFavoriteFilterPackaging(getActivity());
                        return;
                    }

                    if(isCheckingMode) {
                        ErpPreference.resetFavoriteFilterCheckingMode(getActivity());
                        return;
                    }

                    if(isOdoo14AndHigher() && isManufacturing) {
                        ErpPreference.resetFavoriteFilterManufacturing(getActivity());
                        return;
                    }
                    // Plain mode clears the general favourite. The filter and widgets are rebuilt
                    // only when a current picking type is known, because resetToInitial needs it.
                    ErpPreference.resetFavoriteFilter(getActivity());
                    if (mCurrentPickingType != null && mStockPickingFilter != null) {
                        mStockPickingFilter.resetToInitial(mCurrentPickingType);
                        dateFilter = null;
                        // Runs right after resetToInitial, so the per-type settings written here
                        // reflect the reset filter and not the previous selection.
                        saveWarehouseOperationsFilters();
                        clearLocationSet();
                        initLocationFilter(requireView());
                        initDateFilter(requireView());
                        initStateFilter(null);
                        initWarehouseFilter();
                        initOperationFilter(requireView());
                        initPartnerFilter(requireView());
                        clearCarrier();
                        initCarrierFilter(requireView());
                        initStockPickingScheduledDateFilter();
                        initLateFilter();
                        if (ErpService.getInstance().isV13AndHigher()) {
                            initAssigneeFilter();
                        } else {
                            assigneeLayout.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeAction(R.string.toggle_no, () -> aSwitch.setChecked(true))
                .show();
    }

    /**
     * Each mode has its own favourite slot. The first match among version-14 manufacturing,
     * package and checking wins, and everything else uses the general favourite.
     */
    private void saveFilter() {
        if(isOdoo14AndHigher() && isManufacturing) {
            ErpPreference.setFavoriteFilterManufacturing(getActivity(), mStockPickingFilter);
            return;
        }
        if (isPackageMenagement){
            ErpPreference.setFavoriteFilterPackaging(getActivity(), mStockPickingFilter);
            return;
        }

        if (isCheckingMode) {
            ErpPreference.setFavoriteFilterCheckingMode(getActivity(), mStockPickingFilter);
            return;
        }
        ErpPreference.setFavoriteFilter(getActivity(), mStockPickingFilter);
    }

    /**
     * Rebuilds the filter from widget state. reset() first empties it, so any value not read back
     * here, such as a date held only in the fields, would be dropped.
     */
    private void applyFilter() {
        mStockPickingFilter.reset();

        getOperationFiltered();
        getWarehouseFiltered();
        getAssigneeFiltered();
        getScheduledDateFiltered();
        getStateFilter();
        getDateFilter();
        getAdditionallyFiltered();
        getExtraFiltered();
        getLateFiltered();
        // Both readers index item 0 of tags that exist only in version-14 manufacturing mode,
        // which is why they are gated on that mode.
        if (ErpService.getInstance().isV14AndHigher() && isManufacturing) {
            getAssignedToMeFilter();
        }
        if (isOdoo14AndHigher() && isManufacturing) {
            getDeadLIneFilter();
            getUpToTodayTagFilter();
        } else {
            getOperationFiltered();
            getWarehouseFiltered();
            getAdditionallyFiltered();
            getExtraFiltered();
        }
        // Fires before the caller saves or notifies in onOptionsItemSelected, so the listener sees
        // the rebuilt but not yet persisted filter.
        if (mApplyFilterListener != null) {
            mApplyFilterListener.onApply();
        }
    }

    /**
     * Applies only to a plain picking list with a known current type. It merges this type's filter
     * into the stored settings, keyed by the type id as a string, and keeps the batch, cluster and
     * wave sections. For example, an existing map {"3": f3} with current type 5 becomes {"3": f3,
     * "5": new}.
     */
    private void saveWarehouseOperationsFilters() {
        if (mCurrentPickingType != null && mStockPickingFilter != null && !isPutawayMenu && !isPackageMenagement && !isCheckingMode && !(isOdoo14AndHigher() && isManufacturing)) {
            // Clears the general favourite before writing, so this picking type's filter is stored
            // in the per-type settings and not as the general favourite.
            ErpPreference.resetFavoriteFilter(requireContext());
            List<StockPickingType> pickingTypes = mPickingTypes;
            if (pickingTypes == null) {
                pickingTypes = Collections.emptyList();
            }
            VentorFilterSettings settings = ErpPreference.getVentorFilterSettings(requireContext(), pickingTypes);
            VentorFilterSettings.WarehouseOperationsFilter filter = VentorFilterSettings.WarehouseOperationsFilter.formStockPickingFilter(mStockPickingFilter, pickingTypes, ErpService.getInstance().getSession().getTimeZone());
            VentorFilterSettings newSettings;
            if (settings == null) {
                newSettings = new VentorFilterSettings(Collections.singletonMap(mCurrentPickingType.getId().stringValue(), filter));
            } else {
                Map<String, VentorFilterSettings.WarehouseOperationsFilter> filterMap = settings.getWarehouseOperationsFilters();
                if (!ValueHelper.isEmpty(filterMap)) {
                    // A TreeMap copy keeps the stored map unchanged and sorts keys as strings, so
                    // "10" sorts before "9".
                    Map<String, VentorFilterSettings.WarehouseOperationsFilter> newFilters = new TreeMap<>(filterMap);
                    newFilters.put(mCurrentPickingType.getId().stringValue(), filter);
                    newSettings = settings.copy(newFilters, settings.getBatchPickingFilter(), settings.getClusterPickingFilter(), settings.getWavePickingFilter());
                } else {
                    newSettings = settings.copy(Collections.singletonMap(mCurrentPickingType.getId().stringValue(), filter), settings.getBatchPickingFilter(), settings.getClusterPickingFilter(), settings.getWavePickingFilter());
                }
            }
            // Writes locally and to the server only when the merged settings differ, which avoids
            // a network update on every apply.
            if(!newSettings.equals(settings)) {
                String settingJson = VentorFilterKt.toJson(VentorFilter.fromVentorFilterSettings(newSettings, pickingTypes));
                ErpPreference.setVentorFilterSettings(requireContext(), settingJson);
                updateVentorBaseSavedFilters(settingJson);
            }
        }
    }

    private void updateVentorBaseSavedFilters(String settingJson) {
        Integer userId = ErpService.getInstance().getSession().getUserId();
        // The server update needs a user id, an installed base module and a ventor_filter_settings
        // field on res.users. The update is fire-and-forget, and its response is ignored.
        if (userId != null && ErpPreference.getIsVentorBaseModuleInstalled(requireContext()) && FieldsProvider.getInstance().getFieldsSet("res.users").contains("ventor_filter_settings")) {
            ErpRecord record = new ErpRecord("ventor_filter_settings", settingJson);
            ErpService.getInstance().getDataService().updateModel(record, ErpId.erpIdWithData(userId), "res.users", new JsonResponseHandler<ErpBooleanResponse>() {
                @Override
                public void onSuccess(ErpBooleanResponse response) {
                    // Not necessary to process
                }
            });
        }
    }

    /**
     * The getters below copy widget state or fields into the reset filter, and each is called from
     * applyFilter.
     */
    private void getDateFilter() {
        mStockPickingFilter.setDateFilter(dateFilter);
    }

    private void getUpToTodayTagFilter() {
        FilterItem item = tagToday.getTags().get(0);
        mStockPickingFilter.setUpToTodayTagFilter(item);
    }

    private void getAssignedToMeFilter() {
        FilterItem item = tagAssigned.getTags().get(0);
        // Requires a non-null session user id, because longValue() is called on it directly.
        mStockPickingFilter.setAssignedToMeFilter(item, new ErpId(ErpService.getInstance().getSession().getUserId().longValue()));
    }

    private void getDeadLIneFilter() {
        mStockPickingFilter.setDeadLineFilter(deadLineFilter);
    }

    private void getStateFilter() {
        List<FilterItem> filterItemList = tagState.getTags();
        mStockPickingFilter.addState(filterItemList);
    }

    private void getOperationFiltered() {
        List<FilterItem> filterItemList = tagOperationsType.getTags();
        mStockPickingFilter.addStockTypes(filterItemList);
    }

    private void getWarehouseFiltered() {
        List<FilterItem> filterItemList = tagWarehouse.getTags();
        mStockPickingFilter.addWarehousesFiler(filterItemList);
    }

    private void getAssigneeFiltered() {
        List<FilterItem> filterItemList = tagAssignee.getTags();
        mStockPickingFilter.addStockPickingAssigneeStates(filterItemList);
    }

    /**
     * Stores the highest checked range preset, or null when none is checked.
     */
    private void getScheduledDateFiltered() {
        mStockPickingFilter.setStockPickingScheduledDate(getCurrentStockPickingScheduledDate());
    }

    private void getAdditionallyFiltered() {
        List<FilterItem> filterItemList = tagAdditionally.getTags();
        mStockPickingFilter.addAdditionallyFilter(filterItemList);
    }

    private void getExtraFiltered() {
        List<FilterItem> filterItemList = tagExtra.getTags();
        mStockPickingFilter.addExtraFilter(filterItemList);
    }

    /**
     * Only the first tag's check state is used, and an empty tag list leaves the late flag as
     * reset() set it.
     */
    private void getLateFiltered() {
        List<FilterItem> filterItemList = tagLate.getTags();
        if (!ValueHelper.isEmpty(filterItemList)) {
            mStockPickingFilter.setIsLate(filterItemList.get(0).isChecked());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps host activity items out of this dialog's toolbar, which is the
        // support action bar set in initToolbar.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
    }

    /**
     * Apply runs in a fixed order: rebuild the filter, save the mode favourite only when the
     * switch is on, write per-type settings, notify the update listener, then dismiss. Any other
     * item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.id_menu_apply) {
            applyFilter();

            if (aSwitch.isChecked()) {
                saveFilter();
            }
            saveWarehouseOperationsFilters();

            if (mListener != null) {
                mListener.update();
            }
            dismiss();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void initToolbar(View view) {
        // Installs this dialog's toolbar as the host's support action bar, so the host must be an
        // AppCompatActivity. The close icon dismisses without applying, although picker changes
        // already made to the filter remain.
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(v -> dismiss());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Called for both apply and close, so the dismiss listener cannot tell them apart.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }


    /**
     * Called from applyFilter after the filter has been rebuilt and before saving.
     */
    public interface ApplyFilterListener {
        void onApply();
    }

    /**
     * Date picker that opens on today's date and forwards the chosen date. Its listener is a plain
     * field, so it is lost if the framework recreates the fragment.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        UpdateDateListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setListener(UpdateDateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            if (listener != null) {
                listener.updateDate(year, month, dayOfMonth);
            }
        }
    }

    public interface UpdateDateListener {
        void updateDate(int year, int month, int dayOfMonth);
    }

    /**
     * Called after apply has saved the filter, just before dismiss.
     */
    public interface UpdateStockPickingListener {
        void update();
    }

    /**
     * Called from onDismiss whether the dialog closed through apply or through the close icon.
     */
    public interface DismissDialogListener {
        void onDismiss();
    }
}
