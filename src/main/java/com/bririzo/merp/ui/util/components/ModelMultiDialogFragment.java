/*
 * Multi-select picker dialog that fetches records of a remote model through a name search, shows
 * them as checkable rows in a RecyclerView and hands the chosen ErpIdPair list to a
 * ModelPickerListener. Callers set the domain, preselected items, optional local data and the
 * listener before the dialog is shown, because the first load runs from onActivityCreated. Later
 * loads go through a main-thread Handler: typing in the search field reposts a delayed refresh and
 * the reload button posts one at once. Each load rebuilds the row models and updates the adapter,
 * the empty text and the LoadingView.
 */
package com.bririzo.merp.ui.util.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.warehouse.adapters.ModeMultiPickerRecyclerAdapter;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class ModelMultiDialogFragment extends DialogFragment {
    private final static String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private final static String EXTRA_TITLE = "EXTRA_TITLE";
    private final static String EXTRA_MINIMIZE_LIST = "EXTRA_MINIMIZE_LIST";
    private final static String EXTRA_HIDE_SELECT_ALL = "HIDE_SELECT_ALL";
    private final static String EXTRA_SELECT_ALL_TEXT_BUTTON = "SELECT_ALL_TEXT_BUTTON";
    private final static String EXTRA_TEXT_BUTTON = "TEXT_BUTTON";

    /**
     * Each MESSAGE_REFRESH runs loadData on the main thread; refreshData keeps at most one
     * pending, which debounces search typing.
     */
    private static final int MESSAGE_REFRESH = 1;
    private RecyclerView recyclerView;
    private TextView mEmptyListTextView;
    private Object[] mDomain;
    private String mResourceModel;
    /**
     * Row count from the last remote load; 0 shows the empty-list text.
     */
    private int totalRecords = 0;
    /**
     * Minimized mode hides the app bar, and with it search and the toolbar apply item, and shows
     * the bottom Apply and Select all buttons instead. Full mode does the reverse.
     */
    private boolean isMinimize;
    private boolean hideSelectAll = false;
    private ArrayList<MuitiSelectionModel> mData;
    private ModeMultiPickerRecyclerAdapter mAdapter;
    private LoadingView mLoadingView;
    private ModelPickerListener mListener;
    private Button buttonOk;
    private String title;
    /**
     * Trimmed query sent with each remote load; empty until the user types.
     */
    private String searchText = "";
    private String textButton;
    private String selectItemsText;
    /**
     * Items to show checked after a load. They are matched with List.contains, so ErpIdPair
     * equality decides.
     */
    private List<ErpIdPair> selectedData;

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    loadData();
                    break;
            }
        }
    };

    private DialogInterface.OnDismissListener dismissListener;


    /**
     * Both factories store an empty button text and keep the Select all button visible.
     */
    public static ModelMultiDialogFragment newInstance(String modelName, String title){
        ModelMultiDialogFragment fragment = new ModelMultiDialogFragment();
        fragment.setArguments(setArguments(modelName, title, false, "", false));
        return fragment;
    }

    public static ModelMultiDialogFragment newInstance(String modelName, String title, boolean isMinimize){
        ModelMultiDialogFragment fragment = new ModelMultiDialogFragment();
        fragment.setArguments(setArguments(modelName, title, isMinimize, "", false));
        return fragment;
    }

    /**
     * Bundle keeps values by key, so the entries stored with putSerializable are read back through
     * getString and getBoolean.
     */
    private static Bundle setArguments(String modelName, String title, boolean isMinimize,
                                       String textButton, boolean hideSelectAll){
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RESOURCE_MODEL, modelName);
        bundle.putSerializable(EXTRA_TITLE, title);
        bundle.putSerializable(EXTRA_MINIMIZE_LIST, isMinimize);
        bundle.putString(EXTRA_TEXT_BUTTON, textButton);
        bundle.putBoolean(EXTRA_HIDE_SELECT_ALL, hideSelectAll);
        return bundle;
    }


    /**
     * Filter passed unchanged to nameSearch. Returns this so it can be chained after newInstance.
     */
    public ModelMultiDialogFragment setDomain(Object[] domain) {
        mDomain = domain;
        return this;
    }

    public void setModelPickerListener(ModelPickerListener mListener) {
        this.mListener = mListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The optional external listener runs after the fragment's own dismissal work.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
            title = getArguments().getString(EXTRA_TITLE);
            isMinimize = getArguments().getBoolean(EXTRA_MINIMIZE_LIST);
            hideSelectAll = getArguments().getBoolean(EXTRA_HIDE_SELECT_ALL);
            textButton = getArguments().getString(EXTRA_TEXT_BUTTON);
            selectItemsText = getArguments().getString(EXTRA_SELECT_ALL_TEXT_BUTTON);
            // Only full-screen mode gets a themed normal style, dark when the contrast preference
            // is on; minimized mode keeps the default dialog style.
            if(!isMinimize) {
                if (ErpPreference.isContrastMode(getContext())) {
                    setStyle(STYLE_NORMAL, R.style.BririzoMaterialThemeDark);
                } else {
                    setStyle(STYLE_NORMAL, R.style.BririzoMaterialTheme);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multi_pick_model_view, container, false);
        initToolbar(v);
        if(isMinimize){
            AppBarLayout mainAppbar = v.findViewById(R.id.mainAppbar);
            mainAppbar.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mEmptyListTextView = (TextView) v.findViewById(R.id.empty_view);
        LinearLayout buttonLayout = v.findViewById(R.id.button_layout);
        if(!isMinimize){
            buttonLayout.setVisibility(View.GONE);
        }
        Button selectAllButton = v.findViewById(R.id.apply_all);
        selectAllButton.setOnClickListener(view -> applyAllItems());
        buttonOk = v.findViewById(R.id.apply);
        buttonOk.setOnClickListener(view -> applyFilter());
        // An empty or missing text keeps the layout's default label.
        if(!ValueHelper.isEmpty(textButton)) buttonOk.setText(textButton);
        if(hideSelectAll){
            selectAllButton.setVisibility(View.GONE);
        }
        mLoadingView = v.findViewById(R.id.loading_view);
        // Reload posts an immediate refresh that repeats the request with the current search text,
        // domain and model.
        mLoadingView.setOnReloadClickListener(v1 -> refreshData(0));

        return v;
    }

    private void initToolbar(View v) {
        Toolbar mToolbar = v.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_search);
        mToolbar.setNavigationOnClickListener(v1 -> this.dismiss());
        if(!ValueHelper.isEmpty(title)){
            mToolbar.setTitle(title);
        }
        // Id 1 is added in code next to the inflated search menu, and the click listener below
        // picks it out by that id.
        MenuItem menuItem = mToolbar.getMenu().add(0, 1, 1, R.string.apply);
        menuItem.setIcon(R.drawable.ic_check);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mToolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == 1){
                applyFilter();
                return false;
            }
            return true;
        });
        MenuItem mItemSearch = mToolbar.getMenu().findItem(R.id.action_search);
        // Hidden in minimized mode, where the app bar is gone as well.
        if(isMinimize) mItemSearch.setVisible(false);
        final SearchView searchView = (SearchView) mItemSearch.getActionView();
        searchView.setQueryHint(getString(R.string.search_title));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Example: typing "ab" quickly posts twice, and the second call drops the first,
                // so one load runs 600 ms after the last keystroke. searchText is set right after
                // posting but before the message can run, so that load sees the new text.
                refreshData(600);
                searchText = s.trim();
                return true;
            }
        });

    }

    private void applyFilter(){
        // Needs a listener set through setModelPickerListener. Until a load has created the
        // adapter, a tap does nothing.
        if(mAdapter == null) return;
        mListener.pickedMultiple(mAdapter.getSelectedItems());
        dismiss();
    }

    private void applyAllItems(){
        if(mAdapter == null) return;
        // Hands over every row held by the adapter, whatever its check state.
        mListener.pickedMultiple(mAdapter.getAllItems());
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs directly, not through the handler, once the activity exists.
        loadData();
    }

    private void refreshData(long delay){
        // Removing first keeps at most one refresh pending; a delay of 0 still waits its turn in
        // the main queue.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    private synchronized void loadData() {
        // Returns early when detached from an activity, since the callbacks touch views.
        if(this.getActivity() == null) return;

        // Local mode: with data from setData and no model name, the given rows are shown without a
        // request.
        if(mData != null && mResourceModel == null){
            mLoadingView.stopLoading();
            setDataToList(mData);
            return;
        }
        ErpService.getInstance()
                .getDataService()
                .nameSearch(searchText, mResourceModel, mDomain, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> data) {
                        // Rows built here start checked only when they are found in selectedData.
                        mData = new ArrayList<>();
                        for(ErpIdPair erpIdPair : data.result){
                            if(selectedData != null && selectedData.contains(erpIdPair)) {
                                mData.add(new MuitiSelectionModel(erpIdPair, true));
                            } else {
                                mData.add(new MuitiSelectionModel(erpIdPair));
                            }
                        }
                        // Feeds refreshFilterView, which shows the empty text for 0 and hides the
                        // loading view.
                        totalRecords = mData.size();
                        setDataToList(mData);
                        refreshFilterView();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        // Passes the server's debug text to onFailure below, which also posts the
                        // reload state. The second stopLoading(true) replaces that pending message
                        // with the same state.
                        onFailure(new Exception(), response.getError().getData().getDebug());
                        mLoadingView.stopLoading(true);
                    }

                    @Override
                    public void onFailure(Throwable ex, String description) {
                        super.onFailure(ex, description);
                        mLoadingView.stopLoading(true);
                    }
                }, true);
    }

    public void setData(ArrayList<MuitiSelectionModel> data) {
        // Copies the list so later changes to the caller's list do not change the rows; the row
        // objects themselves are shared.
        mData = new ArrayList<>(data);
    }

    public void setDataToList(ArrayList<MuitiSelectionModel> data){
        // The adapter is created on the first call and reused afterwards, with later calls only
        // swapping its data.
        if(mAdapter == null) {
            mAdapter = ModeMultiPickerRecyclerAdapter.newInstance(data, isMinimize);
            recyclerView.setAdapter(mAdapter);
        }
        mAdapter.setData(data);
    }

    public void setSelectedData(List<ErpIdPair> selectedData) {
        this.selectedData = selectedData;
    }

    private void refreshFilterView() {
        if(this.totalRecords == 0){
            mEmptyListTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyListTextView.setVisibility(View.GONE);
        }
        mLoadingView.stopLoading();
    }


    public interface ModelPickerListener {
        void pickedMultiple(List<ErpIdPair> items);
    }

    /**
     * Row model pairing a record with its check state. checkedTime holds when the row became
     * checked and is 0 while it is unchecked.
     */
    public static class MuitiSelectionModel {
        private ErpIdPair erpIdPair;
        private boolean isChecked;
        private long checkedTime;

        public MuitiSelectionModel(ErpIdPair erpIdPair){
            this.isChecked = false;
            this.checkedTime = 0;
            this.erpIdPair = erpIdPair;
        }

        /**
         * A preselected row is stamped with the current time when it is created.
         */
        public MuitiSelectionModel(ErpIdPair erpIdPair, boolean selected){
            this.checkedTime = 0;
            this.erpIdPair = erpIdPair;
            this.isChecked = selected;
            if(selected){
                checkedTime = System.currentTimeMillis();
            } else {
                this.checkedTime = 0;
            }
        }

        public ErpIdPair getErpIdPair() {
            return erpIdPair;
        }

        public void setErpIdPair(ErpIdPair erpIdPair) {
            this.erpIdPair = erpIdPair;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public long getCheckedTime() {
            return checkedTime;
        }

        /**
         * Re-checking an already checked row keeps its first timestamp; unchecking resets it to 0.
         */
        public void setChecked(boolean checked) {
            this.isChecked = checked;
            if(checked){
                if(checkedTime == 0) {
                    checkedTime = System.currentTimeMillis();
                }
            } else {
                checkedTime = 0;
            }
        }

        /**
         * Toggles the check state, following the same timestamp rule as setChecked.
         */
        public void click() {
            this.isChecked = !this.isChecked;
            if(this.isChecked){
                if(checkedTime == 0) {
                    checkedTime = System.currentTimeMillis();
                }
            } else {
                checkedTime = 0;
            }
        }
    }
}
