/*
 * A full-screen dialog for editing an inventory filter. The user picks source locations and
 * products in multi-select model pickers, ticks preset state tags, and can keep the result as the
 * favorite filter in preferences. The caller passes the RFID flag through newInstance, then
 * supplies the filter and listener through the setters before the view is built, because view
 * setup and the pickers use the filter directly. A picker result goes into the filter straight
 * away. Tag choices are copied in only when the toolbar's apply action runs, which then saves the
 * favorite if the switch is on, notifies the listener and dismisses.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelMultiDialogFragment;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.ui.warehouse.views.TagView;
import com.bririzo.merp.util.ErpPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InventoryFilterDialogFragment extends DialogFragment {
    /**
     * Bundle key for the RFID flag, written by newInstance and read back in onCreate.
     */
    private static final String ARG_IS_RFID_INVENTORY = "is_RFID_inventory";
    /**
     * Called after a successful apply. onOptionsItemSelected calls it without a null check, so it
     * must be set before the user can press apply.
     */
    private UpdateStockPickingListener mListener;
    /**
     * Supplied by the caller and changed in place by the pickers, the clear icons and apply, so
     * the caller sees every change without getting a copy back.
     */
    private InventoryFilter inventoryFilter;

    private TextView textViewLocation;
    private TextView textViewLocationLabel;
    private TextView textViewProduct;
    private TextView textViewProductLabel;
    private ImageView imageClearLocation;
    private ImageView imageClearProduct;
    private LinearLayout locationLayout;
    private LinearLayout productLayout;
    private LinearLayout quantitiesLayout;
    private TagView tagState;
    private TagView tagMyCounts;
    private TagView tagStateStockReservations;
    private TagView tagStateExpirationAlerts;
    private TagView tagStateQuantities;
    private Switch favoriteSwitch;
    /**
     * The host activity, captured in onCreate. Its support fragment manager shows the location and
     * product picker dialogs.
     */
    private FragmentActivity stockPickingListActivity;
    private Toolbar toolbar;
    /**
     * Stays false when the fragment was created without arguments.
     */
    private boolean isRFIDInventory = false;

    public static InventoryFilterDialogFragment newInstance(boolean isRFIDInventory) {
        InventoryFilterDialogFragment fragment = new InventoryFilterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_RFID_INVENTORY, isRFIDInventory);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUpdateStockPickingListener(UpdateStockPickingListener mListener) {
        this.mListener = mListener;
    }

    public void setInventoryFilter(InventoryFilter inventoryFilter) {
        this.inventoryFilter = inventoryFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the apply item from menu_filter would not be inflated or delivered to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            isRFIDInventory = getArguments().getBoolean(ARG_IS_RFID_INVENTORY, false);
        }

        // The theme follows the same contrast preference that setTextColor uses to choose its
        // colors.
        if (ErpPreference.isContrastMode(getContext()))
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BririzoMaterialThemeDark);
        else
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BririzoMaterialTheme);

        stockPickingListActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_inventory, container, false);
        initToolbar(view);
        locationLayout = view.findViewById(R.id.locationLayout);
        productLayout = view.findViewById(R.id.productLayout);
        quantitiesLayout = view.findViewById(R.id.quantitiesLayout);
        tagState = view.findViewById(R.id.tag_state);
        tagMyCounts = view.findViewById(R.id.tag_my_counts);
        tagStateStockReservations = view.findViewById(R.id.tag_state_stock_reservations);
        tagStateExpirationAlerts = view.findViewById(R.id.tag_state_expiration_alerts);
        tagStateQuantities = view.findViewById(R.id.tag_state_quantities);
        favoriteSwitch = view.findViewById(R.id.saveFavorite);
        favoriteSwitch.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            if(!aBoolean){
                resetFilter();
            }
        });

        // A stored favorite filter shows the switch as on.
        if (ErpPreference.getFavoriteFilterInventory(getActivity()) != null) {
            favoriteSwitch.setChecked(true);
        }

        // Must run before the RFID block below, because imageClearLocation is only assigned inside
        // initLocationFilter.
        initLocationFilter(view);
        initProductFilter(view);

        initStateFilter();

        // In RFID mode the location row and its clear icon are hidden and the quantity tags are
        // shown; getStateFilter reads those tags only in this mode.
        if (isRFIDInventory) {
            locationLayout.setVisibility(View.GONE);
            imageClearLocation.setVisibility(View.GONE);
            quantitiesLayout.setVisibility(View.VISIBLE);
        } else {
            quantitiesLayout.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Builds the company restriction for the location picker. A non-empty allowed-companies list
     * wins; otherwise a positive session company id is used alone; otherwise the array is empty.
     * For example, no allowed ids and company id 7 give one clause, company_id in [7].
     */
    public Object[] getDomainForLocation() {
        long companyId = ErpService.getInstance().
                getSession().getCompanyId();
        List<ErpId> allowedIds = ErpService.getInstance().getSession().getAllowedCompaniesIds();
        Object[] domain = new String[0];
        if (allowedIds != null && allowedIds.size() > 0)
            domain = new Object[]{OEDomain.in("company_id", allowedIds)};
        else if (companyId > 0)
            domain = new Object[]{OEDomain.in(
                    "company_id",
                    Arrays.asList(companyId)
            )};
        // Re-streams the clauses so the result is an Object[] holding the same clauses in the same
        // order.
        return Stream.of(domain).flatMap(item -> Stream.of(new Object[]{item})).toArray(Object[]::new);
    }

    private void initProductFilter(View view) {
        textViewProduct = view.findViewById(R.id.textViewProduct);
        textViewProductLabel = view.findViewById(R.id.productLabel);

        imageClearProduct = view.findViewById(R.id.imageClearProduct);

        imageClearProduct.setOnClickListener(view1 -> clearProductSet());

        productLayout.setOnClickListener(view1 -> {
            callChooseProduct();
        });

        // The row text starts from whatever lists the filter already holds.
        if (inventoryFilter != null) {
            setProductText(inventoryFilter.getProductFilterList());
        }
    }

    private void initLocationFilter(View view) {
        textViewLocation = view.findViewById(R.id.textViewSourceLocation);
        textViewLocationLabel = view.findViewById(R.id.sourceLocationLabel);

        imageClearLocation = view.findViewById(R.id.imageClearLocation);

        imageClearLocation.setOnClickListener(view1 -> clearLocationSet());

        locationLayout.setOnClickListener(view1 -> {
            callChooseLocation();
        });

        if (inventoryFilter != null) {
            setLocationText(inventoryFilter.getLocationFilterList());
        }
    }

    /**
     * Opens the location picker, limited to the session's companies and preselecting the current
     * list. The callback stores the picked list and refreshes the row; a null or empty pick falls
     * back to the placeholder text.
     */
    private void callChooseLocation() {
        ModelMultiDialogFragment modelMultiDialogFragment = getModelMultiDialogFragment("stock.location", R.string.source_location, modelPacks -> {
            inventoryFilter.setLocationFilterList(modelPacks);
            textViewLocationLabel.setText(getString(R.string.source_location));
            if (inventoryFilter.getLocationFilterList() != null && inventoryFilter.getLocationFilterList().size() > 0) {
                setLocationText(inventoryFilter.getLocationFilterList());
            } else {
                // This empty branch keeps the source-location label, while setTagsText would use
                // label_locations for an empty list.
                textViewLocationLabel.setText(getString(R.string.source_location));
                textViewLocation.setText(getString(R.string.choose_location));
            }
        });

        modelMultiDialogFragment.setDomain(getDomainForLocation());

        modelMultiDialogFragment.setSelectedData(inventoryFilter.getLocationFilterList());
        modelMultiDialogFragment.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Same flow as the location picker, but with no domain, so the product list is not limited by
     * company.
     */
    private void callChooseProduct() {
        ModelMultiDialogFragment modelMultiDialogFragment = getModelMultiDialogFragment("product.product", R.string.products, products -> {
            inventoryFilter.setProductFilterList(products);
            textViewProductLabel.setText(getString(R.string.products));
            if (inventoryFilter.getProductFilterList() != null && inventoryFilter.getProductFilterList().size() > 0) {
                setProductText(inventoryFilter.getProductFilterList());
            } else {
                textViewProductLabel.setText(getString(R.string.products));
                textViewProduct.setText(getString(R.string.choose_products));
            }
        });
        modelMultiDialogFragment.setSelectedData(inventoryFilter.getProductFilterList());
        modelMultiDialogFragment.show(stockPickingListActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Wraps the picker's listener around a Consumer so both pickers share one setup path; the
     * title is resolved from the string resource.
     */
    private ModelMultiDialogFragment getModelMultiDialogFragment(String model, int title, Consumer<List<ErpIdPair>> consumer) {
        ModelMultiDialogFragment modelMultiDialogFragment =
                ModelMultiDialogFragment.newInstance(model, getString(title));
        modelMultiDialogFragment.setModelPickerListener(new ModelMultiDialogFragment.ModelPickerListener() {
            @Override
            public void pickedMultiple(List<ErpIdPair> models) {
                consumer.accept(models);
            }
        });
        return modelMultiDialogFragment;
    }

    /**
     * Stores an empty list rather than null, then passes null to setProductText, which treats null
     * and empty alike and shows the placeholder.
     */
    private void clearProductSet() {
        inventoryFilter.setProductFilterList(new ArrayList<>());
        setProductText(null);
    }

    /**
     * Same as clearProductSet, applied to the location list.
     */
    private void clearLocationSet() {
        inventoryFilter.setLocationFilterList(new ArrayList<>());
        setLocationText(null);
    }

    private void setLocationText(List<ErpIdPair> list) {
        setTagsText(
                textViewLocationLabel,
                textViewLocation,
                imageClearLocation,
                getString(R.string.label_locations),
                getString(R.string.choose_location),
                R.string.locations_with,
                list
        );
    }

    private void setProductText(List<ErpIdPair> list) {
        setTagsText(
                textViewProductLabel,
                textViewProduct,
                imageClearProduct,
                getString(R.string.products),
                getString(R.string.choose_products),
                R.string.products_with,
                list

        );
    }

    /**
     * Shared renderer for the location and product rows. An empty or null list hides the clear
     * icon and shows the plain label, placeholder and faded color. Otherwise the title shows the
     * count and the row lists up to four names.
     */
    private void setTagsText(TextView textViewTitle, TextView textViewTags, ImageView imageClear, String labelTitle,
                             String labelTags, int labelTitleWith, List<ErpIdPair> list) {
        int indexProduct = 0;
        if (list == null || list.size() == 0) {
            imageClear.setVisibility(View.GONE);
            textViewTitle.setText(labelTitle);
            textViewTags.setText(labelTags);
            setTextColor(textViewTags, false);
        } else {
            imageClear.setVisibility(View.VISIBLE);
            setTextColor(textViewTags, true);
            // The count is formatted into the resource: five picked locations pass "5" to
            // locations_with.
            textViewTitle.setText(getString(labelTitleWith, String.valueOf(list.size())));

            int sizeProduct = list.size();
            textViewTags.setText("");

            // Trace with five items: a, b, c and d are each followed by a comma and two spaces,
            // the counter reaches 4 and "..." is added, giving "a,  b,  c,  d,  ...". With exactly
            // four items, the last gets no comma and no "...".
            stop:
            for (ErpIdPair erpIdPair : list) {
                textViewTags.append(erpIdPair.getValue());
                if (++indexProduct < sizeProduct) textViewTags.append(",  ");
                if (indexProduct > 3) {
                    if (indexProduct < sizeProduct) textViewTags.append("...");
                    break stop;
                }

            }
        }
    }

    /**
     * Strong color for a set value and faded for the placeholder, using gray shades in contrast
     * mode and blue shades otherwise.
     */
    private void setTextColor(TextView textView, boolean isSet) {
        int id;
        if (ErpPreference.isContrastMode(getActivity())) {
            if (isSet) {
                id = R.color.gray_10;
            } else {
                id = R.color.gray_50;
            }

        } else {
            if (isSet) {
                id = R.color.dark_blue_90;
            } else {
                id = R.color.dark_blue_50;
            }
        }
        textView.setTextColor(getResources().getColor(id));

    }

    /**
     * Each FilterItem pairs a label with a domain from InventoryFilter and starts ticked if the
     * filter already reports that state. The items are grouped into the tag views that
     * getStateFilter later reads back. The quantity group is always filled, even when its layout
     * is hidden outside RFID mode.
     */
    private void initStateFilter() {
        FilterItem myCounts = new FilterItem(getString(InventoryFilter.InventoryPreFilter.COUNT_ME.getStringResource()), InventoryFilter.getCountMeFilterDomain());
        myCounts.setChecked(inventoryFilter.isCheckedState(myCounts));
        FilterItem toDoToday = new FilterItem(getString(InventoryFilter.InventoryPreFilter.TO_DO_TODAY.getStringResource()), InventoryFilter.getToDoTodayFilterDomain());
        toDoToday.setChecked(inventoryFilter.isCheckedState(toDoToday));
        FilterItem late = new FilterItem(getString(InventoryFilter.InventoryPreFilter.LATE.getStringResource()), InventoryFilter.getLateFilterDomain());
        late.setChecked(inventoryFilter.isCheckedState(late));

        FilterItem negativeStock = new FilterItem(getString(InventoryFilter.InventoryPreFilter.NEGATIVE_STOCK.getStringResource()), InventoryFilter.getNegativeStockDomain());
        negativeStock.setChecked(inventoryFilter.isCheckedState(negativeStock));
        FilterItem expirationAlerts = new FilterItem(getString(InventoryFilter.InventoryPreFilter.EXPIRATION_ALERTS.getStringResource()), InventoryFilter.getExpirationAlertsDomain());
        expirationAlerts.setChecked(inventoryFilter.isCheckedState(expirationAlerts));
        FilterItem reservations = new FilterItem(getString(InventoryFilter.InventoryPreFilter.RESERVATIONS.getStringResource()), InventoryFilter.getReservationsDomain());
        reservations.setChecked(inventoryFilter.isCheckedState(reservations));

        FilterItem lessThanOnHand = new FilterItem(getString(R.string.less_than_on_hand), InventoryFilter.getLessThanOnHandDomain());
        lessThanOnHand.setChecked(inventoryFilter.isCheckedState(lessThanOnHand));
        FilterItem moreThanOnHand = new FilterItem(getString(R.string.more_than_on_hand), InventoryFilter.getMoreThanOnHandDomain());
        moreThanOnHand.setChecked(inventoryFilter.isCheckedState(moreThanOnHand));

        tagMyCounts.addTags(Collections.singletonList(myCounts));

        List<FilterItem> states = new ArrayList<>();
        states.add(toDoToday);
        states.add(late);
        tagState.addTags(states);

        List<FilterItem> stockReservations = new ArrayList<>();
        stockReservations.add(negativeStock);
        stockReservations.add(reservations);
        tagStateStockReservations.addTags(stockReservations);

        List<FilterItem> stateExpirationAlerts = new ArrayList<>();
        stateExpirationAlerts.add(expirationAlerts);
        tagStateExpirationAlerts.addTags(stateExpirationAlerts);

        List<FilterItem> quantities = new ArrayList<>();
        quantities.add(lessThanOnHand);
        quantities.add(moreThanOnHand);
        tagStateQuantities.addTags(quantities);
    }

    /**
     * Asks before dropping the saved favorite. "No" turns the switch back on, and because that is
     * a check rather than an uncheck, no second dialog opens.
     */
    private void resetFilter() {
        DialogUtil.confirmDialog(getActivity())
                .setTitle(R.string.title_reset_filter).setMessage(R.string.reset_filter)
                .setOkAction(R.string.toggle_yes, () -> {
                    ErpPreference.resetFavoriteFilterInventory(getActivity());
                }).setNegativeAction(R.string.toggle_no, () -> {
            favoriteSwitch.setChecked(true);
        }).show();
    }

    /**
     * Stores the whole current filter, including locations, products and the state tags added by
     * applyFilter.
     */
    private void saveFilter() {
        ErpPreference.setFavoriteFilterInventory(getActivity(), inventoryFilter);
    }

    /**
     * reset runs before getStateFilter so the state groups are rebuilt from the tag views as they
     * are at apply time.
     */
    private void applyFilter() {
        inventoryFilter.reset();
        getStateFilter();
    }

    /**
     * Despite its name, this writes into the filter: each tag group's current tags are handed to
     * the matching add method, and quantities only in RFID mode.
     */
    private void getStateFilter() {
        inventoryFilter.addMyCounts(tagMyCounts.getTags());
        inventoryFilter.addState(tagState.getTags());
        inventoryFilter.addStateExpirationAlerts(tagStateExpirationAlerts.getTags());
        inventoryFilter.addStateStockReservations(tagStateStockReservations.getTags());
        if (isRFIDInventory)inventoryFilter.addStateQuantities(tagStateQuantities.getTags());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops any items the host activity added, so the dialog's action bar shows
        // only the filter menu.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The order matters: the filter is rebuilt first so a saved favorite includes the new
        // tags, and the listener runs before dismiss with the final filter.
        if (id == R.id.id_menu_apply) {
            applyFilter();

            if (favoriteSwitch.isChecked()) {
                saveFilter();
            }
            mListener.update();
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the dialog's toolbar as the host's support action bar, which requires an
     * AppCompatActivity host. The close icon dismisses without applying anything.
     */
    private void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(view1 -> dismiss());
    }

    /**
     * Implemented by the screen that owns the filter; update is called once per apply.
     */
    public interface UpdateStockPickingListener {

        void update();
    }
}
