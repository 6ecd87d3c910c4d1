/*
 * Dialog for choosing one pick group, each a domain filter on line_count, and applying it to a
 * shared StockPickingFilter. The caller must pass the filter and the listener through the setters
 * before the view is built, because setCheck reads the filter in onCreateView and the apply action
 * calls the listener. Applying resets the filter, adds the tags, saves the filter as the favorite
 * and notifies the listener. The switch shows whether a favorite filter is stored; turning it off
 * asks before clearing it.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.views.FilterItem;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.ui.warehouse.views.TagView;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class PickGroupFilterDialogFragment extends DialogFragment {

    private StockPickingFilter mStockPickingFilter;
    private UpdateStockPickingListener mListener;
    private FragmentActivity stockPickingListActivity;
    private Toolbar toolbar;
    private TagView tagAdditionally;
    private Switch aSwitch;

    public static PickGroupFilterDialogFragment newInstance() {
        return new PickGroupFilterDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the dark or light theme from the contrast-mode preference before the dialog is
        // created.
        if (ErpPreference.isContrastMode(getContext())) {
            setStyle(STYLE_NORMAL, R.style.BririzoMaterialThemeDark);
        } else {
            setStyle(STYLE_NORMAL, R.style.BririzoMaterialTheme);
        }
        stockPickingListActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pick_group_filter_picking, container, false);
        initToolbar(root);

        tagAdditionally = root.findViewById(R.id.tag_additionally);
        aSwitch = root.findViewById(R.id.saveFavorite);

        // Only unchecking reaches resetFilter, so the setChecked(true) call below, made after this
        // listener is attached, triggers nothing.
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked){
                resetFilter();
            }
        });
        if(ErpPreference.getFavoriteFilter(getActivity()) != null){
            aSwitch.setChecked(true);
        }

        initAdditionally();
        setCheck();

        return root;
    }

    private void initAdditionally(){
        // Single selection, so at most one pick group is chosen; the last constructor argument is
        // the group's maximum order count.
        tagAdditionally.setMultiSelect(false);
        List<FilterItem> filterItems = new ArrayList<>();
        filterItems.add(new FilterItem("Pick Group 1 1-4 lines (Max 9 Orders)", getPickGroupDomain(1), 9));
        filterItems.add(new FilterItem("Pick Group 2 5-10 lines (Max 3 Orders)", getPickGroupDomain(2), 3));
        filterItems.add(new FilterItem("Pick Group 3 10+ lines (Max 1 Orders)", getPickGroupDomain(3), 1));
        tagAdditionally.addTags(filterItems);
    }

    /**
     * Group 1 keeps line_count up to 3, group 2 from 4 to 10 inclusive using two terms, and group
     * 3 above 10. Any other number returns an empty list.
     */
    private ArrayList<Object> getPickGroupDomain(int pickGroup){
        ArrayList<Object> domainFilter = new ArrayList<>();
        switch (pickGroup){
            case 1:
                domainFilter.add(OEDomain.lte("line_count", 3));
                break;
            case 2:
                domainFilter.add(OEDomain.gte("line_count", 4));
                domainFilter.add(OEDomain.lte("line_count", 10));
                break;
            case 3:
                domainFilter.add(OEDomain.gt("line_count", 10));
                break;
        }
        return domainFilter;
    }

    private void setCheck(){
        setCheck(tagAdditionally.getTags(), mStockPickingFilter.getCustomDomain());
    }

    /**
     * A tag is marked checked when the filter's custom domain already holds an equal FilterItem.
     * An empty custom domain leaves every tag unchecked.
     */
    private void setCheck(List<FilterItem> filterItemList, ArrayList<FilterItem> additionallyFilter) {
        if(!ValueHelper.isEmpty(additionallyFilter)){
            for(FilterItem filterItem: filterItemList){
                if(additionallyFilter.contains(filterItem)){
                    filterItem.setChecked(true);
                }
            }
        }
    }

    /**
     * Yes clears the saved favorite. No re-checks the switch, which does not call this method
     * again because only unchecking does.
     */
    private void resetFilter() {
        DialogUtil.confirmDialog(getActivity())
                .setTitle(R.string.title_reset_filter)
                .setMessage(R.string.reset_filter)
                .setOkAction(R.string.toggle_yes, () -> {
                    ErpPreference.resetFavoriteFilter(getActivity());
                })
                .setNegativeAction(R.string.toggle_no, () -> aSwitch.setChecked(true))
                .show();
    }

    private void saveFilter() {
        ErpPreference.setBatchFavoriteFilter(getActivity(), mStockPickingFilter);
    }

    private void applyFilter() {
        // Clearing first drops earlier choices, so only the tags passed next make up the filter.
        mStockPickingFilter.reset();
        getAdditionallyFiltered();
    }

    private void getAdditionallyFiltered() {
        List<FilterItem> additionallyChecked = tagAdditionally.getTags();
        mStockPickingFilter.addAdditionallyFilter(additionallyChecked);
    }

    private void initToolbar(View dialogView) {
        toolbar = (Toolbar) dialogView.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
        });

        // Item id 1 is the id the menu click handler matches for the apply action.
        MenuItem menuItem = toolbar.getMenu().add(0, 1, 1, R.string.apply);
        menuItem.setIcon(R.drawable.ic_check);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    // The order matters: the filter is rebuilt before it is saved, and it is saved
                    // before the listener is told to update.
                    applyFilter();
                    saveFilter();
                    mListener.update();
                    dismiss();
                    break;
                default:
                    return true;
            }
            return false;
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void setStockPickingFilter(StockPickingFilter mStockPickingFilter) {
        this.mStockPickingFilter = mStockPickingFilter;
    }

    public void setUpdateStockPickingListener(UpdateStockPickingListener mListener){
        this.mListener = mListener;
    }

    public interface UpdateStockPickingListener{
        void update();
    }
}
